/*
 * Static string helpers for null-tolerant comparison, picking the shorter or longer of two
 * strings, joining with separators, splitting around a character, capitalization, truncation,
 * placeholder formatting and URL form encoding. The joining overloads all end in the String[]
 * version, and addPrefixToLines reuses it to rebuild lines. The split helpers first find a
 * character with tryGetIndexOfFirstCharOccurrence or tryGetIndexOfLastCharOccurrence, then cut
 * with splitAtIndex. The four substring helpers each take one half of that pair. The Func1 and
 * Func2 constants wrap transformations so they can be passed where a function object is expected.
 */
package com.misarel.mx.java;

import com.misarel.mx.java.elements.primitive.Func1;
import com.misarel.mx.java.elements.primitive.Func2;
import com.misarel.mx.java.exceptions.ArgumentOutOfBoundsException;
import com.misarel.mx.java.exceptions.InvalidOperationException;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.exceptions.UnexpectedDeclarationException;
import com.misarel.mx.java.markerAnnotations.NonNull;
import com.misarel.mx.java.markerAnnotations.Nullable;
import com.misarel.mx.java.markerAnnotations.PendingTests;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public final class StringOps
{
	private StringOps()
	{
	}

	/**
	 * Null counts as empty; otherwise emptiness is judged by the sequence's own equals against "",
	 * which is true for an empty String.
	 */
	public static boolean isNullOrEmpty(@Nullable final CharSequence subjectRef)
	{
		return subjectRef == null || subjectRef.equals("");
	}
	@NonNull
	public static String yieldNonNullOtherwiseEmpty(@Nullable final String nullableArg)
	{
		return RefOps.yieldIfNotNull(nullableArg, "");
	}
	public static String yieldShortestNullable(@Nullable final String a, @Nullable final String b)
	{
		// BoolComparison.evaluate folds the two non-null flags into one case, so a null side is
		// never asked for its length.
		switch(BoolComparison.evaluate(a != null, b != null))
		{
			case NEITHER:
			{
				return null;
			}
			case A:
			{
				return a;
			}
			case B:
			{
				return b;
			}
			case AB:
			{
				// The strict comparison hands ties to a, e.g. "ab" and "cd" give "ab".
				return a.length() > b.length() ? b : a;
			}
			default:
			{
				// Reached only if BoolComparison yields a case not listed above.
				throw new UnexpectedDeclarationException();
			}
		}
	}
	public static String yieldLongestNullable(@Nullable final String a, @Nullable final String b)
	{
		switch(BoolComparison.evaluate(a != null, b != null))
		{
			case NEITHER:
			{
				return null;
			}
			case A:
			{
				return a;
			}
			case B:
			{
				return b;
			}
			case AB:
			{
				// The <= hands ties to b, the reverse of yieldShortestNullable: "ab" and "cd" give
				// "cd".
				return a.length() <= b.length() ? b : a;
			}
			default:
			{
				throw new UnexpectedDeclarationException();
			}
		}
	}
	public static boolean equals__treatNullRefAsEmptyString(@Nullable final String a, @Nullable final String b)
	{
		return yieldNonNullOtherwiseEmpty(a).equals(yieldNonNullOtherwiseEmpty(b));
	}
	/**
	 * Returns true at the first matching prefix; an empty args gives false, and an empty string
	 * among args matches any subject.
	 */
	public static boolean startsWithAny(final String subject, final Iterable<String> args)
	{
		for(final String s : args)
		{
			if(subject.startsWith(s))
			{
				return true;
			}
		}
		return false;
	}
	public static int compare(@NonNull final String a, @NonNull final String b)
	{
		// The explicit checks report which parameter was null instead of letting compareTo fail on
		// it.
		if(a == null)
		{
			throw new NullArgumentException("a");
		}
		if(b == null)
		{
			throw new NullArgumentException("b");
		}
		return a.compareTo(b);
	}
	public static final Func1<String, String> NO_CHANGE = new Func1<String, String>()
	{
		@Override
		public String invoke(final String arg)
		{
			return arg;
		}
	};
	public static final Func1<String, String> CAPITALIZE_ALL = new Func1<String, String>()
	{
		@Override
		public String invoke(final String arg)
		{
			// toUpperCase without a Locale uses the JVM default locale.
			return arg.toUpperCase();
		};
	};
	public static final Func1<String, String> CAPITALIZE_FIRST_LETTER_OF_WORDS = new Func1<String, String>()
	{
		@Override
		public String invoke(final String arg)
		{
			// Capitalizes the first character, then each letter that follows a space; an empty arg
			// throws because capitalizeFirstLetter takes substring(0,1).
			return capitalizeLetterAfterCharIn(capitalizeFirstLetter(arg), ' ');
		};
	};
	public static final Func1<String, String> SURROUND_WITH_BRACKETS = new Func1<String, String>()
	{
		@Override
		public String invoke(final String arg)
		{
			return "{"+arg+"}";
		};
	};
	public static final Func1<String, String> SURROUND_WITH_BRACKETS_PADDED = new Func1<String, String>()
	{
		@Override
		public String invoke(final String arg)
		{
			// An empty arg yields "{ }" with one space rather than the two spaces the general
			// branch would give.
			if(arg.equals(""))
			{
				return "{ }";
			}
			return "{ "+arg+" }";
		};
	};
	/**
	 * A count of zero or less returns ""; repeat("ab", 3) gives "ababab".
	 */
	public static String repeat(final String string, final int count)
	{
		String s = "";
		for(int i=0;i<count;i++)
		{
			s += string;
		}
		return s;
	}
	public static String surround(final String string, final String arg)
	{
		return arg+string+arg;
	}
	@PendingTests
	public static String appendEndToEndSeparatedBy(final String separator, final String[] strings)
	{
		// An empty array returns ""; a single element comes back with no separator.
		if(strings.length == 0)
		{
			return "";
		}
		
		String s = strings[0];
		// Each later element is prefixed by separator, so ", " with {"a","b","c"} gives "a, b, c".
		for(int i=1;i<strings.length;i++)
		{
			s += separator+strings[i];
		}
		return s;
	}
	@PendingTests
	public static String appendEndToEndSeparatedBy(final char separator, final String[] strings)
	{
		return appendEndToEndSeparatedBy(Character.toString(separator), strings);
	}
	@PendingTests
	public static <T> String appendEndToEndSeparatedBy(final String separator, final T[] elements, final Func1<T, String> elementToStringFunc)
	{
		// ArrayOps.convertTo is given the elements and elementToStringFunc to build the String
		// array that the String[] overload then joins.
		return appendEndToEndSeparatedBy(separator, ArrayOps.convertTo(
			String.class,
			elements,
			elementToStringFunc
		));
	}
	public static final Func2<String, String, Integer> SORT_ALPHABETICAL = new Func2<String, String, Integer>()
	{
		@Override
		public Integer invoke(final String a, final String b)
		{
			// String.compareTo orders by UTF-16 code units, so "B" sorts before "a".
			return a.compareTo(b);
		}
	};
	@PendingTests
	public static String appendEndToEndSeparatedBy(final String separator, final String first, final String second, final String... additional)
	{
		// At least two strings are always joined: ("-", "a", "b", "c") gives "a-b-c".
		String s = first+separator+second;
		for(int i=0;i<additional.length;i++)
		{
			s += separator+additional[i];
		}
		return s;
	}
	@PendingTests
	public static String appendEndToEndSeparatedBy(final char separator, final String first, final String second, final String... additional)
	{
		return appendEndToEndSeparatedBy(""+separator, first, second, additional);
	}
	public static String addPrefixToLines(final String input, final String prefix)
	{
		// split drops trailing empty strings, so a trailing newline is lost: "x\ny\n" with "> "
		// yields "> x\n> y"; an empty input still gets one prefix.
		String[] s = input.split("\n");
		for(int i=0;i<s.length;i++)
		{
			s[i] = prefix+s[i];
		}
		return appendEndToEndSeparatedBy(
			"\n",
			s
		);
	}
	public static String capitalizeFirstLetter(final String input)
	{
		// An empty input throws StringIndexOutOfBoundsException since substring(0,1) needs one
		// character; only the first character changes.
		return input.substring(0,1).toUpperCase()+input.substring(1);
	}
	public static String capitalizeFirstLetterOfEachWord(final String input)
	{
		// Consecutive or leading spaces produce empty tokens, and capitalizeFirstLetter throws on
		// those, so "a  b" fails; the tokens are rejoined through
		// ArrayOps.elementsToStringSeparatedBy with " ".
		String[] s = input.split(" ");
		for(int i=0;i<s.length;i++)
		{
			s[i] = capitalizeFirstLetter(s[i]);
		}
		return ArrayOps.elementsToStringSeparatedBy(" ", s);
	}
	public static String removeLastCharIfPresentFrom(final String string, final char targetedChar)
	{
		// Returning an empty string early also keeps charAt(length-1) below from failing.
		if(string.isEmpty())
		{
			return string;
		}
		if(string.charAt(string.length()-1) != targetedChar)
		{
			return string;
		}
		// Only one trailing copy is removed: "a;;" with ';' gives "a;".
		return string.substring(0, string.length()-1);
	}
	public static String capitalizeLetterAfterCharIn(final String string, final char _char)
	{
		char[] cs = string.toCharArray();
		// Stopping at length-2 keeps cs[i+1] in range; a separator in last position has nothing
		// after it to change.
		for(int i=0;i<cs.length-1;i++)
		{
			if(cs[i] == _char)
			{
				// Only letters change, so "a 1b" keeps its digit, while "foo bar" with ' ' gives
				// "foo Bar".
				if(Character.isLetter(cs[i+1]))
				{
					cs[i+1] = CharOps.toUpperCase(cs[i+1]);
				}
			}
		}
		return new String(cs);
	}
	public static String truncateIfTooLong(final String input, final int maxCharCount, final String truncatedOutputPostfix)
	{
		// The postfix must fit inside the limit, otherwise the cut length below would be negative.
		if(maxCharCount < truncatedOutputPostfix.length())
		{
			throw new IllegalArgumentException("maxCharCount < truncatedOutputPostfix.length()");
		}
		if(input.length() <= maxCharCount)
		{
			return input;
		}
		// The result is exactly maxCharCount long: "abcdefgh", 5, "..." gives "ab...".
		return input.substring(0, maxCharCount-truncatedOutputPostfix.length())+truncatedOutputPostfix;
	}
	public static boolean isIndexInRangeOf(final String input, final int index)
	{
		// Valid indices run from 0 to length-1, so an empty input has none.
		if(index<0)
		{
			return false;
		}
		return index<input.length();
	}
	@Nullable
	public static Integer tryGetIndexOfFirstCharOccurrence(final String string, final char _char)
	{
		// Returns the first matching index boxed, or null when the char is absent; the
		// last-occurrence variant below scans from the end the same way.
		for(int i=0;i<string.length();i++)
		{
			if(string.charAt(i) == _char)
			{
				return i;
			}
		}
		return null;
	}
	@Nullable
	public static Integer tryGetIndexOfLastCharOccurrence(final String string, final char _char)
	{
		for(int i=string.length()-1;i>=0;i--)
		{
			if(string.charAt(i) == _char)
			{
				return i;
			}
		}
		return null;
	}
	@PendingTests
	public static String[] splitAtIndex(final String input, final int index)
	{
		// Any index on an empty string is out of range and throws; "key=value" at 3 gives {"key",
		// "value"}, and index 0 or the last index yields "" for the missing side.
		if(!isIndexInRangeOf(input, index))
		{
			throw new ArgumentOutOfBoundsException("index");
		}
		// the character at index itself belongs to neither part
		return new String[]{
			index>0 ? input.substring(0, index) : "",
			index<input.length()-1 ? input.substring(index+1, input.length()) : ""
		};
	}
	public static String[] splitAtFirstCharOccurrence(final String string, final char _char)
	{
		// An absent char throws InvalidOperationException quoting the string and char; "a.b.c"
		// with '.' gives {"a", "b.c"}.
		final Integer integer = tryGetIndexOfFirstCharOccurrence(string, _char);
		if(integer == null)
		{
			throw new InvalidOperationException(formatCSharpStyle(
				"The given string (\"{0}\") does not contain the specified character ('{1}').",
				string,
				_char
			));
		}
		return splitAtIndex(string, integer);
	}
	public static String[] splitAtLastCharOccurrence(final String string, final char _char)
	{
		// Same as the first-occurrence split but cut at the last match: "a.b.c" with '.' gives
		// {"a.b", "c"}.
		final Integer integer = tryGetIndexOfLastCharOccurrence(string, _char);
		if(integer == null)
		{
			throw new InvalidOperationException(formatCSharpStyle(
				"The given string (\"{0}\") does not contain the specified character ('{1}').",
				string,
				_char
			));
		}
		return splitAtIndex(string, integer);
	}
	public static String substringBeforeFirstCharOccurrence(final String string, final char _char)
	{
		// Element 0 is the part before the char and element 1 the part after; all four substring
		// helpers throw when the char is absent.
		return splitAtFirstCharOccurrence(string, _char)[0];
	}
	public static String substringAfterFirstCharOccurrence(final String string, final char _char)
	{
		return splitAtFirstCharOccurrence(string, _char)[1];
	}
	public static String substringBeforeLastCharOccurrence(final String string, final char _char)
	{
		return splitAtLastCharOccurrence(string, _char)[0];
	}
	public static String substringAfterLastCharOccurrence(final String string, final char _char)
	{
		return splitAtLastCharOccurrence(string, _char)[1];
	}
	@Nullable
	public static String asSummation(final String finalSeparatingWord, final String... args)
	{
		// No args returns null and one arg returns it unchanged, so the separating word appears
		// only with two or more.
		if(args.length == 0)
		{
			return null;
		}
		if(args.length == 1)
		{
			return args[0];
		}
		final StringBuilder builder = new StringBuilder();
		builder.append(args[0]);
		// Middle elements get ", " and the last gets the word with no comma before it: ("and",
		// "a", "b", "c") gives "a, b and c".
		for(int i=1;i<args.length-1;i++)
		{
			builder.append(", ");
			builder.append(args[i]);
		}
		builder.append(" ").append(finalSeparatingWord).append(" ");
		builder.append(args[args.length-1]);
		return builder.toString();
	}
	@Nullable
	public static <T> String asSummation(final String finalSeparatingWord, final Func1<T, String> argToStringFunc, final T... args)
	{
		if(args.length == 0)
		{
			return null;
		}
		if(args.length == 1)
		{
			return argToStringFunc.invoke(args[0]);
		}
		final StringBuilder builder = new StringBuilder();
		builder.append(argToStringFunc.invoke(args[0]));
		for(int i=1;i<args.length-1;i++)
		{
			builder.append(", ");
			builder.append(argToStringFunc.invoke(args[i]));
		}
		builder.append(" ").append(finalSeparatingWord).append(" ");
		builder.append(argToStringFunc.invoke(args[args.length-1]));
		return builder.toString();
	}
	public static String formatCSharpStyle(String format, final Object... args)
	{
		// Placeholders are replaced one index at a time, so text inserted for {0} that contains
		// "{1}" is replaced on the next pass; placeholders without a matching arg stay literal.
		// "{0} of {1}" with 3 and "x" gives "3 of x".
		for(int i=0;i<args.length;i++)
		{
			// ObjectOps.tryToString gets "null" as the fallback text for a null arg.
			format = format.replace(
				"{"+i+"}",
				ObjectOps.tryToString(args[i], "null")
			);
		}
		return format;
	}
	public static String encodeUTF8(final String arg)
	{
		try
		{
			// URLEncoder produces form encoding, so a space becomes "+" rather than "%20".
			return URLEncoder.encode(arg, "UTF-8");
		}
		catch(final UnsupportedEncodingException e)
		{
			// Every Java platform must support UTF-8, so this checked exception is wrapped as
			// unchecked instead of being declared.
			throw new RuntimeException(e);
		}
	}
	public static String decodeUTF8(final String arg)
	{
		try
		{
			// URLDecoder turns "+" into a space and throws IllegalArgumentException on a malformed
			// "%" sequence.
			return URLDecoder.decode(arg, "UTF-8");
		}
		catch(final UnsupportedEncodingException e)
		{
			throw new RuntimeException(e);
		}
	}
}

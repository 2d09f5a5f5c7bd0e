/*
 * Builds a flat file name inside the app's private files directory, then checks for or deletes
 * that file through the given Context. Callers start at newInstance and go through the Def1 to
 * Def4 stages, which require context, name, extension and directories in that order before the
 * constructor runs. Directory segments are not real folders: they are joined with DIR_SEPARATOR in
 * front of the name, so each instance names one file directly in the files directory.
 */
package com.misarel.mx.android.serializationUtil;

import android.content.Context;

import com.misarel.mx.java.ArrayOps;
import com.misarel.mx.java.exceptions.NullArgumentException;

/**
 * Class to abstract away some of the complexities involved with dealing with local files.
 */
@Deprecated
public final class LocalFilePath {
    /**
     * The full file name: directories "a" and "b", name "c" and extension "txt" give "a_b_c.txt",
     * and with no directories it is just "c.txt".
     */
    public final String AsString;
    public final Context Context;
    /**
     * No segment may contain this separator, so a separator in the name always marks a boundary
     * between segments and never a character inside one.
     */
    public static final String DIR_SEPARATOR = "_";

    /**
     * Each stage returns the next one, so a LocalFilePath exists only after all four calls have
     * been made.
     */
    public interface Def1 {
        Def2 setContext (final Context context);
    }

    public interface Def2 {
        Def3 setName (final String name);
    }

    public interface Def3 {
        Def4 setExtension (final String extension);
    }

    public interface Def4 {
        /**
         * A null first directory means no directory prefix at all.
         */
        LocalFilePath setDir (final String dirOptionalFirst, final String... dirAdditional);
    }

    private LocalFilePath (final Context context, final String name, final String extension, final String dirOptionalFirst, final String... dirAdditional) {
        if (context == null) {
            throw new NullArgumentException("context");
        }
        this.Context = context;

        //check for logical integrity of passed params
        if (dirOptionalFirst == null && dirAdditional.length > 0) {
            // A call such as setDir(null, "x") is refused here instead of silently dropping "x".
            throw new IllegalArgumentException("dirOptionalFirst == null && dirAdditional.length > 0");
        }

        //initially build the path from each segment, portion by portion
        String pathInitial = "";
        if (dirOptionalFirst != null) {
            //first
            if (!isValidPathSegment(dirOptionalFirst)) {
                throw new IllegalArgumentException("!isValidPathSegment(dirOptionalFirst)");
            }
            // Each directory gets a trailing separator, so after "a" and "b" the prefix is "a_b_"
            // and the name follows it directly.
            pathInitial = dirOptionalFirst + DIR_SEPARATOR;
            //others
            for (int i = 0; i < dirAdditional.length; ++i) {
                if (!isValidPathSegment(dirAdditional[i])) {
                    throw new IllegalArgumentException("!isValidPathSegment(dirAdditional[i=" + i + "])");
                }
                pathInitial += dirAdditional[i] + DIR_SEPARATOR;
            }
        }

        //name
        if (!isValidPathSegment(name)) {
            throw new IllegalArgumentException("!isValidPathSegment(name)");
        }
        pathInitial += name;

        //extension
        if (!isValidPathSegment(extension)) {
            throw new IllegalArgumentException("!isValidPathSegment(extension)");
        }
        // The dot is added only here and the segment check forbids dots elsewhere, so the name
        // holds exactly one dot; an empty extension passes the check and leaves a trailing dot, as
        // in "c.".
        pathInitial += "." + extension;

        //make it stick
        this.AsString = pathInitial;
    }

    /**
     * Each anonymous stage captures the earlier arguments, so the constructor's checks run only at
     * the final setDir call.
     */
    public static Def1 newInstance () {
        return new Def1() {
            @Override
            public Def2 setContext(final Context context) {
                return new Def2() {
                    @Override
                    public Def3 setName(final String name) {
                        return new Def3() {
                            @Override
                            public Def4 setExtension(final String extension) {
                                return new Def4() {
                                    @Override
                                    public LocalFilePath setDir(final String dirOptionalFirst, final String... dirAdditional) {
                                        return new LocalFilePath(context, name, extension, dirOptionalFirst, dirAdditional);
                                    }
                                };
                            }
                        };
                    }
                };
            }
        };
    }

    public boolean exists () {
        // Searches the entry names listed for the files directory; the file itself is not opened.
        return ArrayOps.containsRefIn(Context.getFilesDir().list(), AsString);
    }

    public boolean delete () {
        // Returns Context.deleteFile's result, so it is false when nothing by that name was
        // deleted.
        return Context.deleteFile(AsString);
    }

    //### HELPERS ###

    private static boolean isValidPathSegment (final String segment) {
        // Rejects the separator, the dot and the slash; keeping out the slash keeps the name a
        // single entry of the files directory rather than a subpath. An empty segment passes.
        if (segment.contains(DIR_SEPARATOR)) {
            return false;
        }
        if (segment.contains(".")) {
            return false;
        }
        if (segment.contains("/")) {
            return false;
        }
        return true;
    }
}

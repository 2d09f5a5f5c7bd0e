/*
 * Converts an XML dependency report into graph file text. main sets the shared included package
 * roots and the console scanner, then builds compilation args with a package category function.
 * executeProgram reads the XML from a fixed file or from console text, depending on EMPLOYED_MODE,
 * and parses it into a DependencyDatabase. It feeds that database to
 * VisualStudioDependencyGraphData and writes the compiled text as UTF-8 to a fixed output path.
 * Parsing and prompting read static fields that only main assigns, so main must run first.
 */
package com.misarel.mx.java.intellij2visualStudioDependencyAnalysis;

import com.misarel.mx.java.CollectionOps;
import com.misarel.mx.java.Initialize;
import com.misarel.mx.java.IterableOps;
import com.misarel.mx.java.StrictHashtable;
import com.misarel.mx.java.StringOps;
import com.misarel.mx.java.XMLStreamReaderOps;
import com.misarel.mx.java.elements.primitive.Func1;
import com.misarel.mx.java.exceptions.ArgumentStateException;
import com.misarel.mx.java.exceptions.NotImplementedException;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.intellij2visualStudioDependencyAnalysis.VisualStudioDependencyGraphData.Category;
import com.misarel.mx.java.interfaces.Initializer;
import com.misarel.mx.java.markerAnnotations.Nullable;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Scanner;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

final class JavaBasedImpl {
    /**
     * Source XML read when EMPLOYED_MODE is FILE_BASED.
     */
    @Nullable
    private static final String INPUT_INTELLIJ_DEPENDENCY_ANALYSIS_DATA_FILE_PATH = "C:\\Users\\user\\Documents\\Company\\Dependency Analysis Results\\default_output";

    @Nullable
    private static final String OUTPUT_VISUAL_STUDIO_DEPENDENCY_ANALYSIS_DATA_FILE_PATH = "C:\\Users\\user\\Documents\\Local Projects\\Company Dependency Analysis 2\\Project1\\default_intellij_dependency_analysis_output_conversion_result.dgml";

    /**
     * Order matters: parsing stops at the first root a path contains.
     */
    private static ArrayList<String> includedPackageRoots;
    private static Scanner scanner;

    /**
     * Selects the input source in executeProgram; CLIPBOARD_BASED reads pasted text from the
     * console instead of the file.
     */
    private static final Mode EMPLOYED_MODE = Mode.FILE_BASED;

    public static void main(String[] args) {
        scanner = new Scanner(System.in);
        includedPackageRoots = new ArrayList<>();
        ArrayList<String> excludedPackagePaths = new ArrayList<>();

        // Roots end with '/', so the shortened path keeps the separator between root and
        // remainder.
        includedPackageRoots.add("com/misarel/lockscreen/api/");
        includedPackageRoots.add("com/misarel/lockscreen/core/");

        executeProgram(Initialize.newInstanceOf(DependencyGraphDataCompilationArgs.class, (args1) -> {
            // excludedPackagePaths gets no entries in main.
            CollectionOps.addAllTo(args1.ExcludedRootPaths, excludedPackagePaths);

            StrictHashtable<String, Category> ht = new StrictHashtable<>();
            // Keys carry no trailing slash, so they can match both a full package path and a
            // shortened parent path.
            ht.add("com/misarel/user/core", new Category("__OnboardingSubPackage", "#FF5E3A50"));

            // Picks the category whose key ends the package path, otherwise one whose key ends a parent package path
            args1.customPackageNodeCategoryFunc = packageSuffix -> {
                Category preExistingCategory = null;

                for (String currentRootSubPackage : ht.__getKeys()) {
                    if (packageSuffix.endsWith(currentRootSubPackage)) {
                        return ht.get(currentRootSubPackage);
                    }

                    // A key that does not end the full path becomes the fallback only when it ends
                    // a parent path. A later such key replaces an earlier one.
                    String shorterPackageSuffix = packageSuffix;

                    // Each pass drops the last segment, and the loop ends once no '/' remains,
                    // after the final segment has been tested.
                    while (shorterPackageSuffix.contains("/")) {
                        shorterPackageSuffix = StringOps.substringBeforeLastCharOccurrence(shorterPackageSuffix, '/');
                        if (shorterPackageSuffix.endsWith(currentRootSubPackage)) {
                            preExistingCategory = ht.get(currentRootSubPackage);
                            break;
                        }
                    }
                }

                return preExistingCategory;
            };
        }));
    }

    /**
     * Walks the pull parser events and tracks the open element names as a dotted path. A
     * "root.file" start opens a FileDraft, nested "root.file.dependency" starts add to it, and the
     * matching end saves it into the database. A file whose path contains no included root leaves
     * the draft null, so its dependencies are skipped and nothing is saved for it.
     */
    private static DependencyDatabase parseDatabaseFromXmlStreamReader(XMLStreamReader xmlStreamReader) {
        try {
            LinkedList<String> parsingContextPath = new LinkedList<>();
            // The reader starts on its current event, so that event is handled before next is
            // first called.
            int eventType = xmlStreamReader.getEventType();
            DependencyDatabase db = new DependencyDatabase();
            FileDraft sampleFileDraft = null;

            while (eventType != XMLStreamConstants.END_DOCUMENT) {
                switch (eventType) {
                    case XMLStreamConstants.START_ELEMENT:
                        parsingContextPath.addLast(xmlStreamReader.getName().getLocalPart());

                        switch (IterableOps.elementsToStringSeparatedBy(".", parsingContextPath)) {
                            case "root.file":
                                String dependentClass = XMLStreamReaderOps.tryFindAttributeValue(xmlStreamReader, "path");

                                // Paths are shortened to start at the first included package root they contain
                                for (String includedPackageRoot : includedPackageRoots) {
                                    if (dependentClass.contains(includedPackageRoot)) {
                                        // Example: "x/com/misarel/lockscreen/api/A.java" becomes
                                        // "com/misarel/lockscreen/api/A.java". split takes a regex,
                                        // so a root is matched literally only while it holds no
                                        // regex metacharacters.
                                        sampleFileDraft = new FileDraft(includedPackageRoot + dependentClass.split(includedPackageRoot)[1]);
                                        break;
                                    }
                                }

                                break;

                            case "root.file.dependency":
                                // Null means the enclosing file had no included root, or the
                                // element appeared outside a file.
                                if (sampleFileDraft != null) {
                                    String dependencyClass = XMLStreamReaderOps.tryFindAttributeValue(xmlStreamReader, "path");

                                    // Dependencies outside every included root are dropped.
                                    for (String includedPackageRoot : includedPackageRoots) {
                                        if (dependencyClass.contains(includedPackageRoot)) {
                                            sampleFileDraft.addDependency(includedPackageRoot + dependencyClass.split(includedPackageRoot)[1]);

                                            break;
                                        }
                                    }
                                }

                                break;
                        }

                        break;

                    case XMLStreamConstants.END_ELEMENT:
                        switch (IterableOps.elementsToStringSeparatedBy(".", parsingContextPath)) {
                            case "root.file":
                                if (sampleFileDraft != null) {
                                    // Clearing the draft after saving keeps later dependency
                                    // elements from attaching to a finished file.
                                    sampleFileDraft.saveInto(db);
                                    sampleFileDraft = null;
                                }

                                break;
                        }

                        // The name is removed only after the switch, so the end event is matched
                        // against a path that still includes the closing element.
                        parsingContextPath.removeLast();
                        break;

                    default:
                        break;
                }

                eventType = xmlStreamReader.next();
            }

            return db;
        } catch (XMLStreamException e) {
            // Wraps the checked parser exception, so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    /**
     * Parses XML held in memory, with DTD support and external entities switched off on the
     * factory.
     */
    private static DependencyDatabase parseDatabaseFromXmlString(String xmlText) {
        DependencyDatabase db;

        try (StringReader strReader = new StringReader(xmlText)) {
            try {
                XMLInputFactory ipf = XMLInputFactory.newInstance();
                ipf.setProperty(XMLInputFactory.SUPPORT_DTD, false);
                ipf.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
                XMLStreamReader xmlStreamReader = ipf.createXMLStreamReader(strReader);
                db = parseDatabaseFromXmlStreamReader(xmlStreamReader);
                // The stream reader is closed explicitly, while try-with-resources closes the
                // StringReader.
                xmlStreamReader.close();
            } catch (XMLStreamException e) {
                throw new RuntimeException(e);
            }
        }

        return db;
    }

    /**
     * Same as parseDatabaseFromXmlString but reads bytes from a file. IO failures from opening or
     * closing the stream become RuntimeException.
     */
    private static DependencyDatabase parseDatabaseFromXmlFile(String xmlFilePath) {
        try {
            DependencyDatabase db;

            try (FileInputStream ins = new FileInputStream(xmlFilePath)) {
                try {
                    XMLInputFactory ipf = XMLInputFactory.newInstance();
                    ipf.setProperty(XMLInputFactory.SUPPORT_DTD, false);
                    ipf.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
                    XMLStreamReader xmlStreamReader = ipf.createXMLStreamReader(ins);
                    db = parseDatabaseFromXmlStreamReader(xmlStreamReader);
                    xmlStreamReader.close();
                } catch (XMLStreamException e) {
                    throw new RuntimeException(e);
                }
            }

            return db;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Loads the database, builds the graph data with the caller's category function, then writes
     * the compiled text.
     */
    private static void executeProgram(DependencyGraphDataCompilationArgs compilationArgs) {
        DependencyDatabase db;

        switch (EMPLOYED_MODE) {
            case CLIPBOARD_BASED:
                db = parseDatabaseFromXmlString(promptTextInput("Paste & enter IntelliJ dependency analysis text-based data:"));
                break;

            case FILE_BASED:
                db = parseDatabaseFromXmlFile(INPUT_INTELLIJ_DEPENDENCY_ANALYSIS_DATA_FILE_PATH);
                break;

            default:
                // Both enum constants are handled above; this branch also lets the compiler see db
                // as assigned after the switch.
                throw new NotImplementedException(EMPLOYED_MODE);
        }

        VisualStudioDependencyGraphData dgmlData = new VisualStudioDependencyGraphData();
        // The category function is installed before the database is processed, and
        // compileToFileTextData later gets the same args.
        dgmlData.setPackageNodeCategoryEvaluationFunc(compilationArgs.customPackageNodeCategoryFunc);
        dgmlData.processDependencyDatabase(db);

        // Resources close innermost first, so the BufferedWriter flushes into the UTF-8 writer
        // before the file stream closes.
        try (FileOutputStream fs = new FileOutputStream(OUTPUT_VISUAL_STUDIO_DEPENDENCY_ANALYSIS_DATA_FILE_PATH)) {
            try (OutputStreamWriter writer = new OutputStreamWriter(fs, StandardCharsets.UTF_8)) {
                try (BufferedWriter bw = new BufferedWriter(writer)) {
                    bw.write(dgmlData.compileToFileTextData(compilationArgs));
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    enum Mode {
        CLIPBOARD_BASED,
        FILE_BASED
    }

    /**
     * Repeats the prompt until a line passes the raw validator and its parsed value passes the
     * parsed validator. A null validator accepts everything. promptText and rawInputParser are
     * required. Reads through the shared scanner, so main must have created it. If input ends,
     * nextLine throws NoSuchElementException.
     */
    private static <T> T promptInput(InputPromptArgs<T> args) {
        if (args == null) {
            throw new NullArgumentException("args");
        }

        if (args.promptText == null) {
            throw new ArgumentStateException("args.promptText == null");
        }

        if (args.rawInputParser == null) {
            throw new ArgumentStateException("args.rawInputParser == null");
        }

        while (true) {
            System.out.println(args.promptText);
            String res = scanner.nextLine();

            if (args.rawInputValidator == null || args.rawInputValidator.invoke(res)) {
                T parsedRes = args.rawInputParser.invoke(res);

                if (args.parsedInputValidator == null || args.parsedInputValidator.invoke(parsedRes)) {
                    return parsedRes;
                }
            }
        }
    }

    /**
     * Lets callers fill a fresh InputPromptArgs in a lambda instead of building one themselves.
     */
    private static <T> T promptInput(Initializer<InputPromptArgs<T>> argsInit) {
        return promptInput(argsInit.initialize(new InputPromptArgs<>()));
    }

    /**
     * Identity parser and no validators, so the first line entered is returned as is.
     */
    private static String promptTextInput(String promptText) {
        return promptInput((args) -> {
            args.promptText = promptText;
            args.rawInputParser = (id) -> id;
        });
    }

    /**
     * The parsed value equals the raw line, so the validator sees the exact text and a rejected
     * line repeats the prompt.
     */
    private static String promptValidatingTextInput(String promptText, Func1<String, Boolean> validator) {
        if (validator == null) {
            throw new NullArgumentException("validator");
        }

        return promptInput((args) -> {
            args.promptText = promptText;
            args.rawInputParser = (id) -> id;
            args.parsedInputValidator = validator;
        });
    }

    /**
     * Settings for one promptInput call. The parser turns a raw line into T, and the optional
     * validators gate that line before and after parsing.
     */
    private static final class InputPromptArgs<T> {
        public String promptText;
        public Func1<String, T> rawInputParser;

        @Nullable
        public Func1<String, Boolean> rawInputValidator;

        @Nullable
        public Func1<T, Boolean> parsedInputValidator;
    }
}

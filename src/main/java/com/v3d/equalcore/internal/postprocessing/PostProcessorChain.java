/*
 * Runs a fixed sequence of FileProcessor steps over one source file, feeding each step's output
 * into the next. It records every step's output so that cleanup can delete those files afterwards.
 * The processors list is copied in the constructor, so later changes to the caller's list do not
 * affect the chain.
 */
package com.v3d.equalcore.internal.postprocessing;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.postprocessing.processors.FileProcessor;
import com.v3d.equalcore.internal.spooler.exceptions.SpoolerPostProcessingException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PostProcessorChain {

    private final List<FileProcessor> processors;
    private final ArrayList<Pair<String, PostProcessedFile>> results;

    public PostProcessorChain(@NonNull List<FileProcessor> processors) {
        this.processors = new ArrayList<>(processors);
        this.results = new ArrayList<>();
    }

    public PostProcessedFile process(@NonNull File workingDirectory, @NonNull File sourceFile) throws
            SpoolerPostProcessingException {
        // With an empty processor list, the returned object just wraps sourceFile with no tags.
        PostProcessedFile currentFile = PostProcessedFile.newBuilder(sourceFile).build();

        for (FileProcessor processor : processors) {
            currentFile = processor.process(workingDirectory, currentFile);
            // Each step's output is recorded as soon as it is produced, so if a later step throws,
            // earlier outputs are still listed for cleanup.
            results.add(new Pair<>(processor.getName(), currentFile));
        }

        return currentFile;
    }

    public void cleanup() {
        // Deletes every recorded output, including the final file returned by process, but never
        // the original sourceFile. Results are not cleared, so outputs from all earlier process
        // calls are included.
        for (Pair<String, PostProcessedFile> result : results) {
            File file = result.second.file;
            if (!file.delete()) {
                EQLog.w("SpoolerFilePostProcessorsChain", "Failed to delete " + file.getName());
                file.deleteOnExit();
            }
        }
    }
}

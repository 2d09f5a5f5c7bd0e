/*
 * Contract for one post-processing step: take the previous result and a working directory, write a
 * new file, and return a new result. getName labels the step in the chain's records.
 */
package com.v3d.equalcore.internal.postprocessing.processors;

import androidx.annotation.NonNull;

import com.v3d.equalcore.internal.postprocessing.PostProcessedFile;
import com.v3d.equalcore.internal.spooler.exceptions.SpoolerPostProcessingException;

import java.io.File;

public interface FileProcessor {
    PostProcessedFile process(@NonNull File workingDirectory, @NonNull PostProcessedFile processedFile) throws SpoolerPostProcessingException;

    String getName();
}

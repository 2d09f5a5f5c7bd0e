/*
 * Carries one file through post-processing together with the metadata that processors attach:
 * hash, IV, size and a list of tags naming each step applied. Objects are made only through
 * Builder. A processor takes an existing result with toBuilder, swaps in its output file, adds its
 * tag and builds a new object. The fields are final, but the tags list itself stays mutable.
 */
package com.v3d.equalcore.internal.postprocessing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.util.ArrayList;

public class PostProcessedFile {
    public static Builder newBuilder(@NonNull File file) {
        return new Builder(file);
    }

    @Nullable
    public final String hash;
    @NonNull
    public final File file;
    @Nullable
    public final String iv;
    public final long size;
    @NonNull
    public final ArrayList<String> tags;

    private PostProcessedFile(Builder builder) {
        this.hash = builder.hash;
        this.file = builder.file;
        this.iv = builder.iv;
        this.size = builder.size;
        this.tags = builder.tags;
    }

    /**
     * Copies every field into a fresh builder, but passes the tags list by reference rather than
     * copying it. So addTag on the returned builder also appends to processedFile.tags and to any
     * other object that shares that list.
     */
    public static Builder toBuilder(PostProcessedFile processedFile) {
        Builder builder = new Builder(processedFile.file);
        builder.hash = processedFile.hash;
        builder.file = processedFile.file;
        builder.iv = processedFile.iv;
        builder.size = processedFile.size;
        builder.tags = processedFile.tags;
        return builder;
    }

    public static final class Builder {
        private String hash = "";
        private File file;
        private String iv;
        private long size;
        private ArrayList<String> tags;

        /**
         * A new builder starts with no IV, a size of 0 and an empty tags list.
         */
        private Builder(@NonNull File file) {
            this.file = file;
            this.iv = null;
            this.size = 0;
            this.tags = new ArrayList<>();
        }

        public Builder setIv(String iv) {
            this.iv = iv;
            return this;
        }

        public Builder setHash(String hash) {
            this.hash = hash;
            return this;
        }

        public Builder setFile(File file) {
            this.file = file;
            return this;
        }

        public Builder setSize(long size) {
            this.size = size;
            return this;
        }

        public Builder addTag(String tag) {
            this.tags.add(tag);
            return this;
        }

        /**
         * Each call returns a new object that shares this builder's tags list.
         */
        public PostProcessedFile build() {
            return new PostProcessedFile(this);
        }
    }
}

package com.v3d.equalcore.internal.spooler2;

import java.io.File;
import java.util.Comparator;

/**
 * This Comparator compares files by their last modify date.
 *
 */
public final class FileModifiedComparator implements Comparator<File> {

  /**
   * Shared stateless instance. It orders files oldest first by last-modified time, and equal times
   * compare as 0.
   */
  public static final FileModifiedComparator INSTANCE = new FileModifiedComparator();

  private FileModifiedComparator() {
  }

  @Override
  public int compare(final File o1, final File o2) {

    return DataSpooler.compareByLastModified(o1, o2);
  }

}

/*
 * Reflective OcmFieldTest deserializer; a field without a matching key keeps the value the
 * no-argument constructor gave it.
 */
package com.v3d.equalcore.internal.configuration.server.adapter;

import com.v3d.equalcore.internal.configuration.server.model.OcmFieldTest;

/**
 * Reads a OcmFieldTest, whose lists may come as a single object.
 */
public class OcmFieldTestAdapter extends ListWrappingAdapter<OcmFieldTest> {

  public OcmFieldTestAdapter() {
    super(OcmFieldTest.class);
  }
}

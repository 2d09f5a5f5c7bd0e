/*
 * The result of a coverage measure; it adds nothing to the common result fields.
 */
package com.v3d.equalcore.external.manager.result.data.full;

import com.v3d.equalcore.external.manager.result.data.EQCommonData;

public interface EQCoverageData extends EQCommonData {
}

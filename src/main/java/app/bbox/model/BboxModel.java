/*
 * Marks gateway models as APIData values without adding any members.
 */
package app.bbox.model;

import com.v3d.android.library.gateway.model.abstracts.APIData;

public interface BboxModel extends APIData {
}

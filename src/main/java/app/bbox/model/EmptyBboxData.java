/*
 * Carries no fields; a BboxModel with no data at all.
 */
package app.bbox.model;

public class EmptyBboxData implements BboxModel {
}

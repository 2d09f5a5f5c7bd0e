/*
 * Result type with no fields beyond ApiResult2; DataResult's extra slot holds it.
 */
package app.gateway.model;

public class PlainResult extends ApiResult2 {}

/*
 * Classifies a string as a JSON object, a JSON array or neither, as Helper.getJSONType returns.
 */
package qa.isc.iEye.enums;

public enum JSONType {
    Object,
    Array,
    Invalid
}

/*
 * Builds a Swing tree node hierarchy that mirrors a JSON value, with each node carrying a dotted
 * path from the root and a value-type code from Data. The constructor recurses: each key of a
 * JSONObject becomes a child, and an array of objects gets a single "[...]" child built from its
 * first element. An array of scalars becomes a leaf classified by its first element, and any other
 * value becomes a leaf classified as numeric or string.
 */
package com.norsavia.utils.json;

import com.norsavia.common.Data;

import javax.swing.tree.DefaultMutableTreeNode;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonTreeNode extends DefaultMutableTreeNode {

    String fullPath;
    boolean pathIncludesArray;
    // 0: number/boolean, 1: array of numbers/booleans, 2: other value or object, 3: array of other values
    byte valueType;

    public JsonTreeNode(String name, String fullPath, boolean pathIncludesArray, Object obj) {
        // Only objects and arrays may have children; scalar arrays turn this off again further
        // down.
        super(name, (obj instanceof JSONObject || obj instanceof JSONArray));
        this.fullPath = fullPath;
        this.pathIncludesArray = pathIncludesArray;
        // The string type stays in place for objects, empty arrays and arrays of objects.
        this.valueType = Data.STRING_VALUE_TYPE;
        if(obj instanceof JSONObject jsonObj) {
            for(String key : jsonObj.keySet()) {
                // Under parent path "a", key "b" gives "a.b"; a blank or whitespace-only parent
                // path marks the root, so the key alone is used.
                add(new JsonTreeNode(key, fullPath.trim().isEmpty() ? key : fullPath + "." + key, pathIncludesArray, jsonObj.get(key)));
            }
        }
        else if(obj instanceof JSONArray jsonArray) {
            if(jsonArray.length() > 0) {
                // the first element stands for the type of the whole array
                Object element = jsonArray.get(0);
                // The "[...]" child reuses the array's own path, so key "x" in elements of
                // "a.items" becomes "a.items.x". Its subtree is flagged as lying under an array,
                // and no element after the first is examined.
                if(element instanceof JSONObject)
                    add(new JsonTreeNode("[...]", fullPath, true, element));
                else {
                    setAllowsChildren(false);
                    this.valueType = getArrayValueType(element);
                }
            }
        }
        else {
            this.valueType = getValueType(obj);
        }
    }

    /**
     * Booleans are classed with numbers here and in getValueType.
     */
    private byte getArrayValueType(Object val) {
        if(val instanceof Number || val instanceof Boolean)
            return Data.NUMERIC_ARRAY_VALUE_TYPE;
        else
            return Data.STRING_ARRAY_VALUE_TYPE;
    }

    private byte getValueType(Object val) {
        if(val instanceof Number || val instanceof Boolean)
            return Data.NUMERIC_VALUE_TYPE;
        else
            return Data.STRING_VALUE_TYPE;
    }

    public String getFullPath() {
        return fullPath;
    }

    public boolean isPathIncludesArray() {
        return pathIncludesArray;
    }

    public byte getValueType() {
        return valueType;
    }
}

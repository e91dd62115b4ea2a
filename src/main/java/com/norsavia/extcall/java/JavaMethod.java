/*
 * Holds a Java method body entered as text, wraps it into complete method source, and stores the
 * body alongside the inherited Function data in JSON. generateJavaCode joins three parts: a prefix
 * that unpacks the Object[] arguments into typed locals and declares the return variables, the raw
 * body, and a suffix that packs those variables into a HashMap keyed by their names.
 */
package com.norsavia.extcall.java;

import com.norsavia.extcall.CallParamInfo;
import com.norsavia.extcall.Function;
import com.norsavia.extcall.ReturnParamInfo;

import java.io.Serializable;

import org.json.JSONObject;

public class JavaMethod
extends Function
implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final String JSON_CODE_FIELD = "code";

    /**
     * Body text only; it is null on a fresh instance, and string concatenation in generateJavaCode
     * then inserts the text "null".
     */
    private String  methodCode;

    public JavaMethod() {
    }

    public JavaMethod(JSONObject json) {
        updateFromJson(json);
    }

    public String getMethodCode() {
        return methodCode;
    }

    public void setMethodCode(final String methodCode) {
        this.methodCode = methodCode;
    }

    public String generateJavaCode() {
        return generateCodePrefix()+
                methodCode+
                generateCodeSuffix();
    }



    private String generateCodePrefix() {
        StringBuilder builder = new StringBuilder();
        builder.append("public HashMap<String, Object> ")
               .append(name)
               .append("(Object[] __args) {\n");

        // idx maps the n-th call parameter to __args[n]. For example, a first parameter x whose
        // type string is Double yields "    Double x = (Double)__args[0];".
        int idx = 0;

        // Define call parameters
        for(CallParamInfo param : callParameters) {
            builder.append("    ")
                   .append(param.getValueType().getJavaTypeString())
                   .append(" ")
                   .append(param.getName())
                   .append(" = (")
                   .append(param.getValueType().getJavaTypeString())
                   .append(")")
                   .append("__args[")
                   .append(Integer.toString(idx))
                   .append("];\n");
            idx++;
        }

        // Define return parameters
        for(ReturnParamInfo ret : returnParameters) {
            // Return variables start at their type's default value, so the body may assign them
            // and the suffix can read them back.
            builder.append("    ");

            builder.append(ret.getValueType().getJavaTypeString())
                   .append(" ")
                   .append(ret.getName())
                   .append(" = ")
                   .append(ret.getValueType().getJavaDefaultValueString())
                   .append(";\n");
        }
        builder.append("\n");

        return builder.toString();
    }


    private String generateCodeSuffix() {
        StringBuilder builder = new StringBuilder();
        builder.append("\n    HashMap<String, Object> __returnMap = new HashMap<>();").append("\n");

        for(ReturnParamInfo ret : returnParameters) {
            builder.append("    __returnMap.put(")
                   .append("\"").append(ret.getName()).append("\"")
                   .append(", ")
                   .append(ret.getName())
                   .append(");\n");
        }
        builder.append("    return __returnMap;").append("\n");
        builder.append("}").append("\n");
        return builder.toString();
    }

    @Override
    public JSONObject toJsonObject() {
        JSONObject retval = super.toJsonObject();

        // org.json drops a key whose value is null, so a null body leaves the code field out.
        retval.put(JSON_CODE_FIELD, methodCode);

        return retval;
    }

    @Override
    public void updateFromJson(JSONObject jsonObj) {
        // Inherited fields are restored first, because the JSON constructor relies on this method
        // alone.
        super.updateFromJson(jsonObj);

        // getString throws JSONException when the code field is missing.
        methodCode = jsonObj.getString(JSON_CODE_FIELD);
    }

}

/*
 * Turns one function description into two pieces of Python text; its name, description and
 * parameter lists come from the Function base class. generatePythonFunctionTemplate writes a def
 * stub that unpacks its call parameters from an args dict and returns its return parameters in a
 * dict. generatePythonFunctionRegisterCode writes the matching register_function call, which names
 * that def and describes each parameter. Free text is passed through quote so it fits inside
 * single-quoted Python literals.
 */
package com.norsavia.extcall.python;

import com.norsavia.extcall.CallParamInfo;
import com.norsavia.extcall.ExtValueType;
import com.norsavia.extcall.Function;
import com.norsavia.extcall.ReturnParamInfo;

import java.io.Serializable;

import org.json.JSONObject;

public class PythonFunctionTemplate extends Function implements Serializable {

	private static final long serialVersionUID = 1L;
	
    public PythonFunctionTemplate() {
    }

    public PythonFunctionTemplate(JSONObject json) {
    	updateFromJson(json);
    }

    public String generatePythonFunctionTemplate() {
    	StringBuilder builder = new StringBuilder();
		builder.append("def ").append(this.name).append("(args: dict):\n");
		for (CallParamInfo param : this.callParameters) {
			// Each call parameter becomes a local of the same name: a parameter x yields "    x =
			// args['x']".
			builder.append("    ").append(param.getName()).append(" = args['").append(param.getName()).append("']\n");
		}
		builder.append("    # Write your code here and set the result values in variables returned in the dictionary\n\n\n\n\n");
		builder.append("    # All return values are returned in a dictionary.\n");
		builder.append("    return_values = {}\n");
		for (ReturnParamInfo ret : this.returnParameters) {
			// Expects the user's code to set a local named after each return parameter. For a
			// parameter named total this writes return_values['total'] = total.
			builder.append("    return_values['").append(ret.getName()).append("'] = ").append(ret.getName()).append("\n");
		}	
		builder.append("    return return_values\n");
		
		return builder.toString();    	
    }
    
    public String generatePythonFunctionRegisterCode() {
    	StringBuilder builder = new StringBuilder();
		// The name is unquoted because it refers to the def above. Descriptions and other texts go
		// between single quotes, escaped by quote.
		builder.append("    register_function(").append(this.name).append(", '").append(quote(this.description)).append("',\n");
		builder.append("                      call_params=[");
		boolean first = true;
		for (CallParamInfo param : this.callParameters) {
			// The first entry is written straight after the bracket. Later entries start a new
			// line, padded so they line up under the first one.
			if(first) {
				first = false;
			} else {
				builder.append(",\n");
				builder.append("                                   ");
			}			
			builder.append("CallParameter('").append(param.getName()).append("', ").append("'").
				append(quote(param.getDescription())).append("', ").append("ValueType.").append(param.getValueType().getPythonValueTypeString());			
			switch(param.getValueType()) {
			case DOUBLE:
			case LONG:
			case STRING:
				// The break leaves the switch, so griffin-variable parameters get no enum or range
				// options. The default_value and optional checks below still apply to them.
				if (param.isUseGriffinVariable()) {
					builder.append(", use_griffin_variable=True");
					break;
				}
				// A non-empty enum list takes precedence over any min/max range.
				if (param.getEnumValues() != null && param.getEnumValues().length > 0) {
					builder.append(", enum_values=[");
					boolean firstEnum = true;
					for (String ev : param.getEnumValues()) {
						if (firstEnum) {
							firstEnum = false;
						} else {
							builder.append(", ");						
						}
						builder.append("'").append(quote(ev)).append("'");
					}
					builder.append("]");
				} else if (param.getValueType() != ExtValueType.STRING && 
					!Double.isNaN(param.getMinValue()) && 
					!Double.isNaN(param.getMaxValue())) {
					// Range options need both bounds set, that is, not NaN. A LONG with min 0, max
					// 10 and a NaN step gets ", value_min=0.0, value_max=10.0" and no value_step.
					builder.append(", value_min=").append(Double.toString(param.getMinValue()));
					builder.append(", value_max=").append(Double.toString(param.getMaxValue()));
					if (!Double.isNaN(param.getStepValue())) {
						builder.append(", value_step=").append(Double.toString(param.getStepValue()));
					}
				}
				break;
			case SAVE_FILE_PATH:
			case OPEN_FILE_PATH:
				if (param.getFileExt() != null)
					builder.append(", file_ext='").append(quote(param.getFileExt())).append("'");
				if (param.getFileExtDesc() != null)
					builder.append(", file_ext_desc='").append(quote(param.getFileExtDesc())).append("'");
				break;				
			default:
				break;				
			}
			// Default values are always written as quoted strings, whatever the value type. Blank
			// defaults are left out.
			if (param.getDefaultValue() != null && !param.getDefaultValue().trim().isEmpty()) {
				builder.append(", default_value='").append(quote(param.getDefaultValue())).append("'");
			}
			if (param.isOptional()) {
				builder.append(", optional=True");
			}
			builder.append(")");
		}
		builder.append("],\n");
		builder.append("                      return_params=[");
		first = true;
		for (ReturnParamInfo ret : this.returnParameters) {
			if(first) {
				first = false;
			} else {
				builder.append(",\n");
				builder.append("                                   ");
			}			
			builder.append("ReturnParameter('").append(ret.getName()).append("', ").append("'").
			append(quote(ret.getDescription())).append("', ").append("ValueType.").append(ret.getValueType().getPythonValueTypeString());
			builder.append(")");
		}
		
		builder.append("])\n");		
		
		return builder.toString();
    }

    /** Escapes backslashes and single quotes, so text reads back the same from a Python '...' literal. */
    private static String quote(String text) {
    	// Backslashes are doubled before quotes are escaped. In the other order, the backslash
    	// just added before a quote would itself be doubled: it's would become it\\'s, and the
    	// literal would end early.
    	return text.replace("\\", "\\\\").replace("'", "\\'");
    }
}

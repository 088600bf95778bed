/*
 * Evaluates a theme value written either as a plain number or as a reference such as "@name" or
 * "@name.x", optionally followed by one operator and a number, for example "@pos.y * 2".
 * parseValue picks a ConstantValue or a ValueExpression when the object is built. Every later get
 * on a ValueExpression looks the name up again in the owning ExtensibleEffect, so the result
 * follows whatever value that name holds at call time. A string that matches neither form leaves
 * value null, and get then returns 0.
 */
package com.vivo.videoeditorsdk.themeloader;

import com.vivo.videoeditorsdk.render2.ConstantValue;
import com.vivo.videoeditorsdk.render2.FloatValue;
import com.vivo.videoeditorsdk.util.Logger;

public class DynamicVectorValue implements FloatValue{

	enum ParseState{
		Start,FunctionName,ParamName,Coefficient;
	}
	
	/**
	 * Holds one parsed reference: the name to look up, which component to read (x, y and z map to
	 * 0, 1 and 2, default 0), and an optional operator and coefficient.
	 */
	class ValueExpression implements FloatValue{
		String source;
		String functionName;
		String paramName;
		int paramIndex = 0;
		boolean hasOperator = false;
		char operator;
		float coefficient;
		
		ValueExpression(String exp){
			// This pattern also matches a bare reference with no operator. In that case operator
			// stays at char 0, no case in get handles it, and the looked-up value passes through
			// unchanged.
			if(exp.matches("(@(\\p{Alpha}\\w*(\\.[xyz])?))\\s*([\\+\\-\\*\\/]\\s*(\\-?(([1-9]\\d*|0)(\\.\\d+)?)))?")){
				hasOperator = true;
			}
			source = exp;
			parse();
			
		}
		
		void parse(){
			
			ParseState state = ParseState.Start;
            StringBuilder functionNameBuilder = null;
            StringBuilder paramNameBuilder = null;
            StringBuilder currentBuilder = null;
            StringBuilder coefficentBuilder = null;
            char operatorChar = 0;
            char c = 0;
            long startTime = System.currentTimeMillis();
           // '@' starts the name, '.' starts the component (inside the coefficient it is kept as
           // the decimal point), and an operator starts the coefficient ('-' right after an
           // operator is the coefficient's sign). Letters, digits and underscores go to the
           // current builder. Any other character ends that builder once it has content.
           for(int index = 0;index < source.length();index++){
               c = source.charAt(index);
               switch(c){
                   case '@':
                       state = ParseState.FunctionName;
                       functionNameBuilder = new StringBuilder();
                       currentBuilder = functionNameBuilder;
                       break;
                   case '.':
                       if(state == ParseState.Coefficient){
                           if(currentBuilder != null){
                               currentBuilder.append(c);
                           }
                           break;
                       }
                       state = ParseState.ParamName;
                       paramNameBuilder = new StringBuilder();
                       currentBuilder = paramNameBuilder;
                       break;
                   case '*':
                   case '+':
                   case '-':
                   case '/':
                       // In "@a - -1.5" the first '-' becomes the operator. The second arrives
                       // while the coefficient is still empty, so it becomes the sign, giving
                       // coefficient -1.5 and a get that computes value - (-1.5).
                       if(c == '-' && state == ParseState.Coefficient && coefficentBuilder.length() == 0){
                           coefficentBuilder.append(c);
                           break;
                       }
                       state = ParseState.Coefficient;
                       coefficentBuilder = currentBuilder = new StringBuilder();
                       operatorChar = c;
                       break;
                   default:
                       if(Character.isAlphabetic(c) || Character.isDigit(c) || c == '_'){
                           if(currentBuilder != null){
                               currentBuilder.append(c);
                           }
                       }else{
                           if(currentBuilder != null && currentBuilder.length() > 0){
                               currentBuilder = null;
                           }
                       }
                       break;
               }
           }
            if(functionNameBuilder != null && functionNameBuilder.length() > 0){
                functionName = functionNameBuilder.toString();
            }
            if(paramNameBuilder != null && paramNameBuilder.length() > 0){
                paramName = paramNameBuilder.toString();
                switch(paramName){
                    case "x":
                        paramIndex = 0;
                        break;
                    case "y":
                        paramIndex = 1;
                        break;
                    case "z":
                        paramIndex = 2;
                        break;
                    default:
                        Logger.fatal(tag,"parseValueString invalid index "+paramName);
                        break;
                }
            }
            if(coefficentBuilder != null && coefficentBuilder.length() > 0){
                operator = operatorChar;
                coefficient = Float.parseFloat(coefficentBuilder.toString());
            }
            long endTime = System.currentTimeMillis();
            Logger.info(tag,"parseValueString time "+(endTime-startTime));
		}
		
		@Override
		public float get(int index) {
			// The name is tried as a color value, then an animated value, then a default color
			// value, and the first non-null one wins. The index argument is not consulted: the
			// component always comes from paramIndex.
			FloatValue result = root.getColorValue(functionName);
			if(result == null){
				result = root.findAnimatedValue(functionName);
			}
			if(result == null){
				result = root.getDefaultColorValue(functionName);
			}
			if(result == null){
				return 0.0f;
			}
			float value = result.get(paramIndex);
			if(hasOperator){
				switch(operator){
				case '+':
					value += coefficient;
					break;
				case '-':
					value -= coefficient;
					break;
				case '*':
					Logger.info(tag,"getFloatValue mOperater "+operator+" mCoefficent "+coefficient+" result "+value);
					value *= coefficient;
					break;
				case '/':
					value /= coefficient;
					break;
				}
			}
			return value;
		}
	}
	
	ExtensibleEffect root;
	FloatValue value;
	String expression;
	
	String tag = "DynamicVectorValue";
	
	boolean valid = false;
	
	/**
	 * locale is the effect used for every later name lookup.
	 */
	DynamicVectorValue(ExtensibleEffect locale,String string){
		root = locale;
		expression = string;
		Logger.info("DynamicVectorValue","DynamicVectorValue "+string);
		value = parseValue(string);
		if(value == null){
			Logger.fatal(tag,"getDynamicValue failed!");
		}
	}

	@Override
	public float get(int index) {
		if(value != null){
			return value.get(index);
		}
		return 0.0f;
	}
	
	FloatValue parseValue(String content){
		FloatValue value = null;
		// Only plain decimals match: an optional minus, no leading zeros and an optional fraction.
		// So "0.5" and "-3" match, but "+1", ".5" and "1e3" do not.
		if(content.matches("(\\-?(([1-9]\\d*|0)(\\.\\d+)?))")){
			value = new ConstantValue(Float.parseFloat(content));
		}else if(content.matches("(@(\\p{Alpha}\\w*(\\.[xyz])?))") || content.matches("(@(\\p{Alpha}\\w*(\\.[xyz])?))\\s*([\\+\\-\\*\\/]\\s*(\\-?(([1-9]\\d*|0)(\\.\\d+)?)))?")){
			value = new ValueExpression(content);
		}
		return value;
	}
}

/*
 * Base class for the builders that turn a theme's element tree into render objects. createBuilder
 * maps each tag name to a builder and falls back to UnsupportedTagBuilder. A builder's parent
 * comes from setParent, its attributes from setAttributes, and in endElement most builders pass
 * themselves to their parent's addChild, which reads getValue. Shared helpers turn attribute
 * strings into FloatValue objects: constants, vectors of up to four parts, hex colors and @
 * references. References are resolved against the ExtensibleEffect found by walking up to the
 * EffectBuilder.
 */
package com.vivo.videoeditorsdk.themeloader;

import com.vivo.videoeditorsdk.render2.ConstantValue;
import com.vivo.videoeditorsdk.render2.FloatValue;
import com.vivo.videoeditorsdk.util.Logger;

public abstract class ItemBuilder{

	protected ItemBuilder parent;
	
	static String TAG="EffectItemBuilder";
	
	// Creates the builder for an element tag
	public static ItemBuilder createBuilder(String tag){
		ItemBuilder builder = null;
		switch(tag){
		case "effect":
			builder = new EffectBuilder();
			break;
		case "style":
			builder = new LayerElement();
			break;
		case "rotate":
			builder = new RotationElement();
			break;
		case "scale":
			builder = new ShaderElement();
			break;
		case "translate":
			builder = new RepeatOffsetElement();
			break;
		case "point":
			builder = new MeshElement();
			break;
		case "trianglestrip":
			builder = new TriangleStripBuilder();
			break;
		case "projection":
			builder = new CameraElement();
			break;
		case "rect":
			builder = new RenderItemElement();
			break;
		case "texture":
			builder = new TextureElement();
			break;
		case "keyframe":
			builder = new TimedVectorElement();
			break;
		case "fieldlabel":
			builder = new LocaleElement();
			break;
		case "userfield":
			builder = new UserFieldBuilder();
			break;
		case "animatedvalue":
			builder = new AnimatedValueBuilder();
			break;
		case "cull":
			builder = new CullBuilder();
			break;
		case "visibility":
			builder = new VisibilityBuilder();
			break;
		case "part":
			builder = new PartBuilder();
			break;
		case "circle":
			builder = new CircleBuilder();
			break;
		case "sequence":
			builder = new SequenceElement();
			break;
		default:
			Logger.fatal(TAG,"Unsupported tag "+tag);
			builder = new UnsupportedTagBuilder();
			break;
		}
		return builder;
	}
	
	public void setParent(ItemBuilder item){
		parent = item;
	}
	
	public ItemBuilder getParent(){
		return parent;
	}
	
	/**
	 * Walks up the parents until it reaches a builder whose class is exactly EffectBuilder. Any
	 * builder that calls this needs such an ancestor set through setParent.
	 */
	public ExtensibleEffect getEffect(){
		if(getClass().equals(EffectBuilder.class)){
			return (ExtensibleEffect) getValue();
		}else{
			return parent.getEffect();
		}
	}
	
	/**
	 * keys and values are paired by index, so values must be at least as long as keys.
	 */
	public void setAttributes(String[] keys,String[] values){
		int count = keys.length;
		for(int index = 0;index < count;index++){
			this.setAttribute(keys[index],values[index]);
		}
	}
	
	abstract void setAttribute(String key,String value);
	
	abstract protected void addChild(ItemBuilder child);
	
	abstract Object getValue();
	
	abstract void endElement();

	//immediately parse value or hand it off to FloatValue instance for parsing
	public FloatValue parseValue(String valueStr){
		FloatValue value = null;
		// A string that ends in ")" and matches the three-argument call pattern, such as "@mix(1
		// @a.x 0.5)", is passed whole to getDefaultColorValue.
		if(valueStr.charAt(valueStr.length()-1) == ')' && isFunctionCall(valueStr)){
			value = getEffect().getDefaultColorValue(valueStr);
		}else{
			// The split is on single spaces. "1 @a 0.5" gives three components: constant 1, the
			// value named a, and constant 0.5. Any tokens after the fourth are dropped.
			String[] param = valueStr.split(" ");
	        int count = param.length;
	        if(count > 1){
	        	VectorValue fv = new VectorValue();
	        	int index = 0;
	        	do{
	        		fv.setComponent(index, resolveValue(param[index]));
	        		index++;
	        	}while(index < 4 && index < count);
	        	value = fv;
	        }else{
	        	value = resolveValue(valueStr);
	        }
		}
		return value;
	}
	
	FloatValue resolveValue(String valueStr){
		FloatValue v = null;
		if(valueStr.charAt(0) == '@'){
			// The name is looked up without its "@". If no animated value has that name, a
			// DynamicVectorValue is built from the full string, which also accepts ".x" components
			// and an operator.
			v = getEffect().findAnimatedValue(valueStr.substring(1));
			if(v == null){
				v = new DynamicVectorValue(getEffect(),valueStr);
			}
		}else{
			v = new ConstantValue(parseFloat(valueStr));
		}
		return v;
	}
	
	boolean isFunctionCall(String target){
		return target.matches("@\\p{Alpha}\\w*\\(((@(\\p{Alpha}\\w*(\\.[xyz])?))|(\\-?(([1-9]\\d*|0)(\\.\\d+)?)))\\s*((@(\\p{Alpha}\\w*(\\.[xyz])?))|(\\-?(([1-9]\\d*|0)(\\.\\d+)?)))\\s*((@(\\p{Alpha}\\w*(\\.[xyz])?))|(\\-?(([1-9]\\d*|0)(\\.\\d+)?)))\\)");
	}
	
	FloatValue parseColor(String colorStr){
		FloatValue value = null;
		// Example: "#FF8000" parses to 0xFF8000. Its low byte 0x00 becomes the first component,
		// 0.0; 0x80 becomes the second, 128/255 ≈ 0.502; and 0xFF becomes the third, 1.0. Text
		// that is not valid hex yields 0, which makes all three components 0.
		if(colorStr.charAt(0) == '#'){
			int avalue = parseHexColor(colorStr.substring(1));
			Logger.info(TAG,"getVectorColorByString colorString "+colorStr+" value "+Integer.toHexString(avalue));
			value = new ConstantValue(((float)((avalue)&0xff))/255.0f,((float)((avalue>>8)&0xff))/255.0f,((float)((avalue>>16)&0xff))/255.0f);
		}else if(colorStr.charAt(0) == '@'){
			// May be null if no animated value has that name.
			value = getEffect().findAnimatedValue(colorStr.substring(1));
		}else{
			String[] param = colorStr.split(" ");
			int count = param.length;
			if(count > 0){
				// Tokens overwrite components from index 0 upward on a ConstantValue built from 0,
				// 0, 0, 1. So "0.2 0.4 0.6" leaves the fourth constructor value, 1, in place.
				ConstantValue cv = new ConstantValue(0.0f,0.0f,0.0f,1.0f);
				int index = 0;
				do{
					cv.setComponent(index,parseFloat(param[index]));
					index++;
				}while(index < count);
				value = cv;
			}
		}
		return value;
	}
	
	FloatValue parseVector(String vectorStr){
		FloatValue value = null;
		if(vectorStr.charAt(0) == '@'){
			value = getEffect().findAnimatedValue(vectorStr.substring(1));
		}else{
			String[] param = vectorStr.split(" ");
			int count = param.length;
			if(count > 0){
				ConstantValue cv = new ConstantValue(0.0f,0.0f,0.0f,1.0f);
				int index = 0;
				do{
					cv.setComponent(index,parseFloat(param[index]));
					index++;
				}while(index < count);
				value = cv;
			}
		}
		return value;
	}
	
	float parseFloat(String floatStr){
		float value = 0.0f;
		String fpRegex = "(\\-?(([1-9]\\d*|0)(\\.\\d+)?))";
		// Accepts the same plain-decimal form as DynamicVectorValue, so "-3" and "0.25" pass.
		// "+1", ".5", "01" and "1e3" are rejected: they are reported through Logger.fatal and give
		// 0.
		if(!floatStr.matches(fpRegex)){
			Logger.fatal(TAG,"parseFloatString invalid string "+floatStr);
		}else{
			try{
				value = Float.parseFloat(floatStr);
			}catch(NumberFormatException e){
				e.printStackTrace();
			}
		}
		return value;
	}
	
	int parseHexColor(String hexStr){
		int value = 0;
		try{
			value = Integer.parseInt(hexStr,16);
		}catch(NumberFormatException e){
			e.printStackTrace();
		}
		return value;
	}

	 /**
	  * Each slot holds its own FloatValue. get(i) reads component 0 of slot i, and an empty slot
	  * gives 0, so a three-token vector reads 0 at index 3.
	  */
	 class VectorValue implements FloatValue{

		FloatValue[] components = new FloatValue[4];
		public void setComponent(int index,FloatValue fv){
			components[index] = fv;
		}
		@Override
		public float get(int index) {
			float result = 0.0f;
			if(components[index] != null){
				FloatValue fv = components[index];
				result = fv.get(0);
			}
			return result;
		}
	}
}

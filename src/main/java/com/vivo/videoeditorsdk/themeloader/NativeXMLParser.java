/*
 * Runs the native XML parser over an effect definition. The JNI library is loaded and the static
 * init is called once, when the class loads. parse then returns currentItem's value, or null if
 * currentItem is unset. No Java method in this class assigns currentItem or builderStack.
 */
package com.vivo.videoeditorsdk.themeloader;

import java.util.Stack;

public class NativeXMLParser {

	String tag = NativeXMLParser.class.getSimpleName();
	
	ItemBuilder currentItem;
	Stack<ItemBuilder> builderStack = new Stack<ItemBuilder>();
	
	EffectPackage effectPackage;
	
	NativeXMLParser(EffectPackage ep){
		effectPackage = ep;
	}
	
	public Object parse(byte[] bytes){
		parserEffect(bytes,bytes.length);
		if(currentItem != null){
			return currentItem.getValue();
		}
		return null;
	}
	
	private native void parserEffect(byte[] bytes,int size);
	
	private static native void init();
	
	static {
		
		System.loadLibrary("VideoEditorSDK_jni");
		init();
	}
}

/*
 * Java handle for a native resampler. Loading the class loads the JNI library and runs
 * AudioResampleInit once. Each instance gets native state from native_setup, and release passes it
 * to native_release.
 */
package com.vivo.videoeditorsdk.media;

public class AudioResample {

	String tag = AudioResample.class.getSimpleName();

	// Native context pointer
	private long mNativeContext; 
	
	static {
		System.loadLibrary("VideoEditorSDK_jni");
		AudioResampleInit();
	}

	public AudioResample() {
		native_setup();
	}

	public void release() {
		native_release();
	}

	public native byte[] resample(byte[] src,int fromSampleRate,int bufferSize,int srcChannels, int srcBitDepth,int toSampleRate,int dstChannels,int dstBitDepth);
	public native void native_setup();
	public native void native_release();
	public static native void AudioResampleInit();

}

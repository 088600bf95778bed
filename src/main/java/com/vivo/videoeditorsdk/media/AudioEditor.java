/*
 * Converts PCM audio from a source format to a target format with a native resampler and scales
 * its volume with native code. It also offers static native routines for mixing and fading.
 * Callers set the source format with setSourceFormat, may change the target with setTargetFormat,
 * then pass chunks through processBuffer or processBytes. Call release last, because it releases
 * the resampler every later chunk would use.
 */
package com.vivo.videoeditorsdk.media;

import java.nio.ByteBuffer;

public class AudioEditor {

	String tag = AudioEditor.class.getSimpleName();
	
	int srcSampleRate;
	int srcChannels;
	int srcBitDepth;
	
	/**
	 * The default target is 48 kHz stereo 16-bit, but the constructor always replaces the sample
	 * rate with its argument.
	 */
	int dstSampleRate = 48000;
	int dstChannels = 2;
	int dstBitDepth = 16;
	
	AudioResample resampler;
	
	/**
	 * A volume of exactly 1.0 skips the native volume pass in processBytes.
	 */
	float volume = 1.0f;
	
	static {
		System.loadLibrary("VideoEditorSDK_jni");
	}
	
	public AudioEditor(int sampleRate){
		resampler = new AudioResample();
		dstSampleRate = sampleRate;
	}
	
	public void release(){
		resampler.release();
	}
	
	public void setSourceFormat(int sampleRate,int channels,int bitDepth){
		srcSampleRate = sampleRate;
		srcChannels = channels;
		srcBitDepth = bitDepth;
	}
	
	public void setTargetFormat(int sampleRate,int channels,int bitDepth){
		dstSampleRate = sampleRate;
		dstChannels = channels;
		dstBitDepth = bitDepth;
	}
	
	public int getTargetChannels(){
		return dstChannels;
	}
	
	public int getTargetBitDepth(){
		return dstBitDepth;
	}
	
	public ByteBuffer processBuffer(ByteBuffer buffer,int size,int position,int limit){
		ByteBuffer resultBuffer = null;
		
		// Reads size bytes from the buffer's current position and moves that position forward. A
		// buffer with fewer bytes remaining makes get throw BufferUnderflowException.
		byte[] bytes = new byte[size];
		buffer.get(bytes);
		byte[] dstBytes = processBytes(bytes,size,position,limit);
		// A null result from processBytes gives a null ByteBuffer rather than an empty one.
		if(dstBytes != null){
			resultBuffer = ByteBuffer.wrap(dstBytes);
		}
		
		return resultBuffer;
	}
	
	public byte[] processBytes(byte[] bytes,int size,int position,int limit){
		byte[] dstBytes = null;
		
		// Resample only when the format differs from the target format
		if(srcSampleRate != dstSampleRate || srcChannels != dstChannels || srcBitDepth != dstBitDepth){
			// limit is passed to the resampler as its buffer size.
			dstBytes = resampler.resample(bytes, srcSampleRate, limit, srcChannels, srcBitDepth, dstSampleRate, dstChannels, dstBitDepth);
		}else{
			// No copy is made here, so the volume pass below writes into the caller's own array.
			dstBytes = bytes;
		}
		
		if(volume != 1.0f && dstBytes != null){
			updateVolume(dstBytes, dstBytes.length,volume);
		}
		
		return dstBytes;
	}
	
	public static void mixAudio(byte[] audio1,byte[] audio2,int size){
		mixData(audio1, 0, audio2, 0, size);
	}
	
	public int getTargetSampleRate(){
		return dstSampleRate;
	}
 
	public static native void mixData(byte[] audio1,int audio1offset,byte[] audio2,int audio2offset,int length);
	public static native void mixDataWithVolume(byte[] audio1,float audio1volume,byte[] audio2,float audio2volume,int length);
	public static native void fadein(byte[] audio,int bitDepth,long start,long length);
	public static native void fadeout(byte[] audio,int bitDepth,long start,long length);
	
	public native void updateVolume(byte[] audio,int size,float volume);
}

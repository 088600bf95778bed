/*
 * Looks up effects and scenes by name and reads entries from a ThemeResourceSource. getEffect and
 * getScene return null for names missing from their info maps. Otherwise they build one
 * EffectProxy per name on the first request and return that cached instance afterwards. The entry
 * helpers reach the archive in different ways: getEntryIndex adds a "merge" folder prefix,
 * readEntry passes the name as given, and getEntrySize first resolves the name through the entries
 * map.
 */
package com.vivo.videoeditorsdk.themeloader;

import com.vivo.videoeditorsdk.clip.AbstractLayer;

import java.io.File;
import java.util.Map;

public class EffectPackage{

	private static String TAG=EffectPackage.class.getSimpleName();

	Map<String,PackageDefines.PackageFile> effectInfos;
	Map<String,PackageDefines.PackageFile> sceneInfos;

	Map<String,Integer> entryIndices;
	Map<String,PackageDefines.AssetPath> entries;
	
	Map<String,AbstractLayer> effectCache;
	Map<String,AbstractLayer> sceneCache;
	
	private ThemeResourceSource archive;
	
	public AbstractLayer getEffect(String effectName){
		AbstractLayer layer = null;
		if(!effectInfos.containsKey(effectName)){
			return null;
		}
		if(effectCache.containsKey(effectName)){
			layer = effectCache.get(effectName);
		}else{
			layer = new EffectProxy(this,effectInfos.get(effectName));
			effectCache.put(effectName, layer);
		}
		return layer;
	}

	public AbstractLayer getScene(String sceneName){
		AbstractLayer layer = null;
		if(!sceneInfos.containsKey(sceneName)){
			return null;
		}
		if(sceneCache.containsKey(sceneName)){
			layer = sceneCache.get(sceneName);
		}else{
			layer = new EffectProxy(this, sceneInfos.get(sceneName));
			sceneCache.put(sceneName, layer);
		}
		return layer;
	}
		
	public int getEntryIndex(String name){
		Integer offset = entryIndices.get(name);
		if(offset == null){
			String path = "merge"+File.separator+name;
			offset = archive.getOffset(path);
			// Only positive offsets are cached, so a miss goes back to the archive on every call.
			// For example, an offset of 0 is returned but not stored.
			if(offset > 0){
				entryIndices.put(name, offset);
			}
		}
		return offset;
	}
	
	public byte[] readEntry(String name){
		return archive.readBytes(name);
	}
	
	public int getEntrySize(String name){
		PackageDefines.AssetPath p = entries.get(name);
		if(p == null){
			// -1 means the name has no entry in the map, and the archive is not consulted.
			return -1;
		}
		return archive.getLength(p.getRelativePath());
	}
	
	public boolean hasEntry(String name){
		return entries.containsKey(name);
	}
}

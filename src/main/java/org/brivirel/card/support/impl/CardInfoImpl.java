/*
 * Holds card metadata. getPermissionDescriptions turns each stored permission id into its
 * description text through PermissionDescriptionHelper, using the application context from
 * ApplicationDelegate.
 */
package org.brivirel.card.support.impl;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.brivirel.card.api.CardInfo;
import org.brivirel.vcard.bridge.permission.PermissionDescriptionHelper;
import org.brivirel.vcard.runtime.ApplicationDelegate;

class CardInfoImpl implements CardInfo {

  private String title;
  private String description;
  private Collection<String> permissionIds;
  private int minPlatformVersion;

  @Override
  public String getTitle() {
    return title;
  }

  @Override
  public String getDescription() {
    return description;
  }

  @Override
  public int getMinPlatformVersion() {
    return minPlatformVersion;
  }

  @Override
  public Collection<String> getPermissionDescriptions() {
    // Null ids give null, not an empty list; otherwise there is one description per id in
    // iteration order, and duplicate ids give duplicate entries.
    if (permissionIds == null) {
      return null;
    }
    List<String> descriptions = new ArrayList<>(permissionIds.size());
    PermissionDescriptionHelper helper = PermissionDescriptionHelper.getInstance();
    Context context = ApplicationDelegate.getInstance().getContext();
    String description;
    for (String id : permissionIds) {
      description = helper.getPermissionDescription(context, id);
      descriptions.add(description);
    }
    return descriptions;
  }
}

/*
 * Builds the profile menu list when constructed, from two parallel arrays of names and drawables.
 */
package com.branoza.tracking.sts.model;

import com.branoza.tracking.sts.R;

import java.util.ArrayList;

public class ProfileMenuItemsData {
    /**
     * Index 0 is an empty entry whose image value is 0. Both arrays must stay the same length,
     * because addData indexes them with the same i.
     */
    private String Data[] = {"", "Cancel Pickup","Missed Bus", "Notification",
            "Change Location", "Change Password", "Logout"};

    private int[] Data_Images = new int[]{0, R.drawable.cancel_pickup,R.drawable.icmissedbus,
            R.drawable.ic_notifications_active,
            R.drawable.change_location,
            R.drawable.change_password, R.drawable.logout};

    private ArrayList<ProfileMenus> profileMenues = new ArrayList<>();

    public ProfileMenuItemsData() {
        addData();
    }
    private void addData() {
        for (int i = 0; i < Data.length; i++) {
            ProfileMenus profileMenus = new ProfileMenus();
            profileMenus.setItem_name(Data[i]);
            // Ids start at 1, so "Cancel Pickup" (i = 1) gets id 2 and "Logout" (i = 6) gets id 7.
            profileMenus.setItem_id(i + 1);
            profileMenus.setDrawable(Data_Images[i]);
            profileMenues.add(profileMenus);
        }
    }

    public ArrayList<ProfileMenus> getProfileMenues() {
        return profileMenues;
    }

    public void setProfileMenues(ArrayList<ProfileMenus> profileMenues) {
        this.profileMenues = profileMenues;
    }
}

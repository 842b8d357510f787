/*
 * Builds the list of channel-type choices by pairing each numeric type code with its localized
 * name, read from the application's string resources.
 */
package com.taltalia.eye.playback.impl;

import com.velvelix.mvpart.base.BaseModel;
import com.dorbenix.eye.R;
import com.taltalia.eye.App;
import com.taltalia.eye.device.ChannelItem;
import com.taltalia.eye.playback.contract.ChannelListView;

import java.util.ArrayList;

public class ChannelTypeRepositoryImpl extends BaseModel implements ChannelListView {
    /**
     * The two arrays are parallel: index i pairs a type value with its name resource, so both must
     * keep the same length and order. For example, index 0 pairs 0xff with the "all" string.
     */
    private static int[] typeValues = new int[]{0xff, 1, 4, 2};
    private static int[] typeNameResIds = new int[]{R.string.str_all,
            R.string.channel_type1, R.string.channel_type2, R.string.alarmmanager_menu};

    @Override
    public ArrayList<ChannelItem> getChannelTypes() {
        ArrayList<ChannelItem> channelTypes = new ArrayList<>();
        for(int i=0; i<typeValues.length; i++) {
            ChannelItem channelItem = new ChannelItem(typeValues[i],
                    App.getInstance().getString(typeNameResIds[i]));
            channelTypes.add(channelItem);
        }
        return channelTypes;
    }
}

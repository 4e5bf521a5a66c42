package cn.oblaria.map;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.o.android.util.DialogUtil;

/**
 * Handles search replies for the around-search screen.
 */
final class AroundSearchHandler
        extends Handler {
    final AroundSearchActivity owner;

    private AroundSearchHandler(AroundSearchActivity paramAroundSearchActivity) {
        this.owner = paramAroundSearchActivity;
    }

    AroundSearchHandler(AroundSearchActivity paramAroundSearchActivity, byte paramByte) {
        this(paramAroundSearchActivity);
    }

    @Override
    public final void handleMessage(Message paramMessage) {
        if (this.owner.progressDialog != null) {
            this.owner.progressDialog.cancel();
        }
        Bundle localBundle = new Bundle();
        switch (paramMessage.what) {
            case 8:
                localBundle.putInt("ActType", 8);
                // pageIndex holds the chosen sub-type id, set by the picker listener, not a page
                // number.
                localBundle.putInt("typeId", this.owner.pageIndex);
                // The same point as the first page: the entity position, or the map center when
                // no entity position is set.
                if (this.owner.center == null || this.owner.entityX != -1 || this.owner.entityY != -1) {
                    localBundle.putInt("x", this.owner.entityX);
                    localBundle.putInt("y", this.owner.entityY);
                } else {
                    localBundle.putInt("x", this.owner.center.x);
                    localBundle.putInt("y", this.owner.center.y);
                }
                if (paramMessage.getData() != null) {
                    localBundle.putString("responseStr", paramMessage.getData().getString("responseStr"));
                } else {
                    localBundle.putString("responseStr", "");
                }
                DialogUtil.launchActivity(this.owner, ShopListActivity.class, localBundle);
                break;
            case 16: {
                JSONArray localJSONArray = null;
                if (paramMessage.getData() != null) {
                    try {
                        localJSONArray = new JSONObject(paramMessage.getData().getString("responseStr")).getJSONObject("unitType").getJSONArray("subTypes");
                    } catch (JSONException localJSONException2) {
                        localJSONException2.printStackTrace();
                        DialogUtil.showHttpError(this.owner, paramMessage.arg1);
                    }
                }
                // selectedIndex -1 means no category is selected; it also guards the categories
                // lookup.
                if ((this.owner.selectedIndex != -1) && (localJSONArray != null)) {
                    int i = localJSONArray.length();
                    String[] arrayOfString = new String[i];
                    for (int j = 0; j < i; j++) {
                        try {
                            // A subtype without a name shows as an empty item in the picker.
                            arrayOfString[j] = localJSONArray.getJSONObject(j).getString("name");
                        } catch (JSONException localJSONException3) {
                            localJSONException3.printStackTrace();
                            arrayOfString[j] = "";
                            DialogUtil.showHttpError(this.owner, paramMessage.arg1);
                        }
                    }
                    // The same array is handed on so the clicked position maps to the right id.
                    new AlertDialog.Builder(this.owner).setTitle(this.owner.categories[this.owner.selectedIndex]).setItems(arrayOfString, new AroundSubTypeClickListener(this, localJSONArray)).show();
                }
                break;
            }
            default:
                break;
        }
    }
}

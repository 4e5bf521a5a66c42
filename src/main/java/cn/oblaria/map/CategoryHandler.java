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
 * Handles search replies for the city dialog: what 8 and 9 open the shop list, what 16 shows a
 * sub-type picker for the selected city.
 */
final class CategoryHandler
        extends Handler {
    final CitySelectDialog owner;

    private CategoryHandler(CitySelectDialog paramCitySelectDialog) {
        this.owner = paramCitySelectDialog;
    }

    /**
     * The byte parameter is ignored; it only selects this package-visible constructor.
     */
    CategoryHandler(CitySelectDialog paramCitySelectDialog, byte paramByte) {
        this(paramCitySelectDialog);
    }

    @Override
    public final void handleMessage(Message paramMessage) {
        // The progress dialog is cancelled first, so it closes on every reply, including unknown
        // message codes.
        if (this.owner.progressDialog != null) {
            this.owner.progressDialog.cancel();
        }
        Bundle localBundle = new Bundle();
        // The response string is copied into a fresh bundle so the extras passed on carry only the
        // keys set below.
        if (paramMessage.getData() != null) {
            localBundle.putString("responseStr", paramMessage.getData().getString("responseStr"));
        }
        switch (paramMessage.what) {
            case 8:
                try {
                    // only checks that the response is valid JSON
                    new JSONObject(localBundle.getString("responseStr"));
                    // ActType tells the shop list which search to repeat when paging: 8 is a
                    // search by type id.
                    localBundle.putInt("ActType", 8);
                    localBundle.putInt("typeId", this.owner.selectedType);
                    // Without a center point no x and y are passed, and a reader of the extras
                    // gets their default instead.
                    if (this.owner.centerPoint != null) {
                        localBundle.putInt("x", this.owner.centerPoint.x);
                        localBundle.putInt("y", this.owner.centerPoint.y);
                    }
                    DialogUtil.launchActivity(this.owner.context, ShopListActivity.class, localBundle);
                } catch (JSONException localJSONException4) {
                    localJSONException4.printStackTrace();
                    DialogUtil.showHttpError(this.owner.context, paramMessage.arg1);
                }
                break;
            case 9:
                try {
                    // only checks that the response is valid JSON
                    new JSONObject(localBundle.getString("responseStr"));
                    // ActType 9 is a keyword search; the keyword travels with it so later pages
                    // can be requested.
                    localBundle.putInt("ActType", 9);
                    localBundle.putString("keyword", this.owner.keyword);
                    if (this.owner.centerPoint != null) {
                        localBundle.putInt("x", this.owner.centerPoint.x);
                        localBundle.putInt("y", this.owner.centerPoint.y);
                    }
                    DialogUtil.launchActivity(this.owner.context, ShopListActivity.class, localBundle);
                } catch (JSONException localJSONException1) {
                    localJSONException1.printStackTrace();
                    DialogUtil.showHttpError(this.owner.context, paramMessage.arg1);
                }
                break;
            case 16: {
                JSONArray localJSONArray = null;
                if (paramMessage.getData() != null) {
                    try {
                        // A missing field or bad JSON leaves the array null, so no picker is shown
                        // after the error.
                        localJSONArray = new JSONObject(paramMessage.getData().getString("responseStr")).getJSONObject("unitType").getJSONArray("subTypes");
                    } catch (JSONException localJSONException2) {
                        localJSONException2.printStackTrace();
                        DialogUtil.showHttpError(this.owner.context, paramMessage.arg1);
                    }
                }
                // selectedIndex of -1 means no city is selected, and it would also be out of range
                // for cityKeyWords.
                if ((this.owner.selectedIndex != -1) && (localJSONArray != null)) {
                    int i3 = localJSONArray.length();
                    String[] arrayOfString = new String[i3];
                    for (int i4 = 0; i4 < i3; i4++) {
                        try {
                            // An entry without a name shows as an empty item, so the picker
                            // still opens.
                            arrayOfString[i4] = localJSONArray.getJSONObject(i4).getString("name");
                        } catch (JSONException localJSONException3) {
                            localJSONException3.printStackTrace();
                            arrayOfString[i4] = "";
                            DialogUtil.showHttpError(this.owner.context, paramMessage.arg1);
                        }
                    }
                    // The listener keeps the same array so the clicked position maps to the same
                    // sub-type id.
                    new AlertDialog.Builder(this.owner.context).setTitle(this.owner.cityKeyWords[this.owner.selectedIndex]).setItems(arrayOfString, new CategoryClickListener(this, localJSONArray)).show();
                }
                break;
            }
            default:
                break;
        }
    }
}

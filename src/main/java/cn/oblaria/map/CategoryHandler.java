/*
 * Turns search replies into screens for the city dialog. Each message first cancels the dialog's
 * progress spinner and copies the raw reply into a bundle. For what 8 and 9 the reply only has to
 * parse as a JSON object. If it does, the bundle gains ActType, the search parameter and the
 * center point before ShopListActivity starts; otherwise an HTTP error is shown with msg.arg1. For
 * what 16, taps on the picker are turned into a map search by CategoryClickListener.
 */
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
 * sub-type picker for the selected category.
 */
final class CategoryHandler
        extends Handler {
    final CitySelectDialog owner;

    private CategoryHandler(CitySelectDialog dialog) {
        this.owner = dialog;
    }

    CategoryHandler(CitySelectDialog dialog, byte ignored) {
        this(dialog);
    }

    @Override
    public final void handleMessage(Message msg) {
        if (this.owner.progressDialog != null) {
            this.owner.progressDialog.cancel();
        }
        Bundle bundle = new Bundle();
        if (msg.getData() != null) {
            // The body is forwarded as is, so ShopListActivity receives the same string that is
            // validated below.
            bundle.putString("responseStr", msg.getData().getString("responseStr"));
        }
        switch (msg.what) {
            case 8:
                try {
                    // only checks that the response is valid JSON
                    new JSONObject(bundle.getString("responseStr"));
                    bundle.putInt("ActType", 8);
                    bundle.putInt("typeId", this.owner.selectedType);
                    // With no centerPoint the bundle gets no x or y at all. For ActType 8,
                    // PageClickListener reads x and y from the shop list's extras with -1 as the
                    // fallback.
                    if (this.owner.centerPoint != null) {
                        bundle.putInt("x", this.owner.centerPoint.x);
                        bundle.putInt("y", this.owner.centerPoint.y);
                    }
                    DialogUtil.launchActivity(this.owner.context, ShopListActivity.class, bundle);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // For a body that does not parse, nothing is launched, and the error uses the
                    // code the sender put in arg1.
                    DialogUtil.showHttpError(this.owner.context, msg.arg1);
                }
                break;
            case 9:
                try {
                    // only checks that the response is valid JSON
                    new JSONObject(bundle.getString("responseStr"));
                    bundle.putInt("ActType", 9);
                    // PageClickListener reads ActType, keyword, x and y back under these keys to
                    // fetch later pages.
                    bundle.putString("keyword", this.owner.keyword);
                    if (this.owner.centerPoint != null) {
                        bundle.putInt("x", this.owner.centerPoint.x);
                        bundle.putInt("y", this.owner.centerPoint.y);
                    }
                    DialogUtil.launchActivity(this.owner.context, ShopListActivity.class, bundle);
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogUtil.showHttpError(this.owner.context, msg.arg1);
                }
                break;
            case 16: {
                JSONArray subTypes = null;
                if (msg.getData() != null) {
                    try {
                        // The sub-types sit at unitType.subTypes. A failed parse leaves subTypes
                        // null, so no picker opens.
                        subTypes = new JSONObject(msg.getData().getString("responseStr")).getJSONObject("unitType").getJSONArray("subTypes");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        DialogUtil.showHttpError(this.owner.context, msg.arg1);
                    }
                }
                // selectedIndex of -1 means no category is selected, and it would also be out of range
                // for categories.
                if ((this.owner.selectedIndex != -1) && (subTypes != null)) {
                    int count = subTypes.length();
                    String[] names = new String[count];
                    for (int i = 0; i < count; i++) {
                        try {
                            // An entry without a name shows as an empty item, so the picker
                            // still opens.
                            names[i] = subTypes.getJSONObject(i).getString("name");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            names[i] = "";
                            // The error is shown once per failing entry.
                            DialogUtil.showHttpError(this.owner.context, msg.arg1);
                        }
                    }
                    // The picker's item order equals the JSON order, which CategoryClickListener
                    // relies on to turn the tapped index into an id.
                    new AlertDialog.Builder(this.owner.context).setTitle(this.owner.categories[this.owner.selectedIndex]).setItems(names, new CategoryClickListener(this, subTypes)).show();
                }
                break;
            }
            default:
                break;
        }
    }
}

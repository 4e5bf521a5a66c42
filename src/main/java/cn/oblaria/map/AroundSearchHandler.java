/*
 * Reacts to search replies for the around-search screen, and every message first cancels the
 * owner's progress dialog. A what 16 reply holds the sub-types of the selected category. Their
 * names fill a picker titled with that category, and a tap goes to AroundSubTypeClickListener,
 * which stores the sub-type id in owner.typeId and sends a page-one map search. A what 8 reply is
 * forwarded to ShopListActivity with that typeId, the search point and the raw body. Any other
 * what value only closes the dialog.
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

final class AroundSearchHandler
        extends Handler {
    final AroundSearchActivity owner;

    private AroundSearchHandler(AroundSearchActivity activity) {
        this.owner = activity;
    }

    AroundSearchHandler(AroundSearchActivity activity, byte ignored) {
        this(activity);
    }

    @Override
    public final void handleMessage(Message msg) {
        if (this.owner.progressDialog != null) {
            this.owner.progressDialog.cancel();
        }
        Bundle bundle = new Bundle();
        switch (msg.what) {
            case 8:
                bundle.putInt("ActType", 8);
                // typeId holds the chosen sub-type id, set by the picker listener.
                bundle.putInt("typeId", this.owner.typeId);
                // The same point as the first page: the entity position, or the map center when
                // no entity position is set.
                if (this.owner.center == null || this.owner.entityX != -1 || this.owner.entityY != -1) {
                    // Example: entityX -1 and entityY 7 keeps the entity values and sends (-1, 7).
                    // Only both at -1 with a center set switches to the center.
                    bundle.putInt("x", this.owner.entityX);
                    bundle.putInt("y", this.owner.entityY);
                } else {
                    bundle.putInt("x", this.owner.center.x);
                    bundle.putInt("y", this.owner.center.y);
                }
                if (msg.getData() != null) {
                    bundle.putString("responseStr", msg.getData().getString("responseStr"));
                } else {
                    // An empty body is passed when the message has no data bundle, so the key is
                    // present in both branches.
                    bundle.putString("responseStr", "");
                }
                DialogUtil.launchActivity(this.owner, ShopListActivity.class, bundle);
                break;
            case 16: {
                JSONArray subTypes = null;
                if (msg.getData() != null) {
                    try {
                        // On a parse failure subTypes stays null, so the error is shown and no
                        // picker opens.
                        subTypes = new JSONObject(msg.getData().getString("responseStr")).getJSONObject("unitType").getJSONArray("subTypes");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        DialogUtil.showHttpError(this.owner, msg.arg1);
                    }
                }
                if ((this.owner.selectedIndex != -1) && (subTypes != null)) {
                    int count = subTypes.length();
                    String[] names = new String[count];
                    for (int i = 0; i < count; i++) {
                        try {
                            // A subtype without a name shows as an empty item in the picker.
                            names[i] = subTypes.getJSONObject(i).getString("name");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Each failing entry shows its own error, so several bad entries raise
                            // several error dialogs.
                            names[i] = "";
                            DialogUtil.showHttpError(this.owner, msg.arg1);
                        }
                    }
                    // names and subTypes share indexes, which lets the listener map the tapped row
                    // back to its JSON entry.
                    new AlertDialog.Builder(this.owner).setTitle(this.owner.categories[this.owner.selectedIndex]).setItems(names, new AroundSubTypeClickListener(this, subTypes)).show();
                }
                break;
            }
            default:
                break;
        }
    }
}

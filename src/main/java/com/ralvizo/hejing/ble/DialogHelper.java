/*
 * Builds the app's dialogs and the guide popup from one shared instance. The methods returning
 * void show their dialog at once; showInputDialog and showResultDialog only create theirs, and
 * createGuideWindow returns a popup that the caller places. The scene picker and the input dialog
 * work as a pair: the extra last row of the picker calls EnvPickerCallback.showEnvInputDialog,
 * where the caller can open the input dialog, whose OK button hands the trimmed text to
 * InputCallback.onInput.
 */
package com.ralvizo.hejing.ble;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralvizo.hejing.R;
import com.ralvizo.hejing.view.CustomBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The app's dialogs: the first-use guide, messages, confirmations, the scene picker with its
 * input dialog, and the result of a measurement.
 */
public class DialogHelper {
    /**
     * Created when the class loads; the class has no instance fields, so one instance serves every
     * caller.
     */
    private static final DialogHelper instance = new DialogHelper();

    public static DialogHelper getInstance() {
        return instance;
    }

    /**
     * Lets the scene picker hand over to a typed-in scene.
     */
    public interface EnvPickerCallback {
        void showEnvInputDialog();
    }

    public interface InputCallback {
        /**
         * Receives the trimmed text, which is empty when OK is pressed on a blank field.
         */
        void onInput(String name);
    }

    /**
     * The first-use hint over the history tab; a tap closes it.
     */
    public PopupWindow createGuideWindow(Activity activity) {
        TextView hint = new TextView(activity);
        hint.setText("在“历史”页查看每天和每月的测量记录，点击任意处关闭");
        hint.setTextColor(activity.getResources().getColor(R.color.white));
        hint.setGravity(Gravity.CENTER);
        // The focusable flag lets the full-screen popup take touches and the back key.
        final PopupWindow window = new PopupWindow(hint, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        window.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        hint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
        return window;
    }

    /**
     * With cancelable false, only the OK button closes the dialog; back and outside taps do not.
     */
    public void showMessageDialog(Context context, String message, boolean cancelable) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton("确定", null)
                .show();
    }

    public void showConfirmDialog(Context context, String message, DialogInterface.OnClickListener onConfirm) {
        // A null title shows the dialog without a title.
        showDialog(context, null, message, onConfirm);
    }

    public void showDialog(Context context, String title, String message, DialogInterface.OnClickListener onConfirm) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", onConfirm)
                .show();
    }

    /**
     * Lists the scenes, each option {icon resource id, name, id}, and a last row 其他 that opens
     * the input dialog through the callback.
     */
    public void showEnvPicker(final Context context, final List<String[]> options,
                              final AdapterView.OnItemClickListener listener, final EnvPickerCallback callback) {
        // The list is copied so the extra row does not change the caller's list.
        final List<String[]> rows = new ArrayList<>(options);
        // Icon id "0" passed to setCompoundDrawablesWithIntrinsicBounds means this row has no
        // icon.
        rows.add(new String[]{"0", "其他", ""});
        ArrayAdapter<String[]> adapter = new ArrayAdapter<String[]>(context, android.R.layout.simple_list_item_1, rows) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                String[] env = rows.get(position);
                row.setText(env[1]);
                row.setCompoundDrawablePadding(DensityUtil.dpToPx(context, 12));
                // The first element must be a decimal resource id; any other text throws
                // NumberFormatException when the row is drawn.
                row.setCompoundDrawablesWithIntrinsicBounds(Integer.parseInt(env[0]), 0, 0, 0);
                return row;
            }
        };
        new AlertDialog.Builder(context)
                .setTitle("选择测量场景")
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Positions below options.size() are listed scenes: with three options,
                        // rows 0 to 2 go to the listener and row 3, 其他, goes to the callback.
                        if (which < options.size()) {
                            // The listener gets the dialog's ListView, no row view, and the
                            // position as both position and id, so it must not use the view
                            // argument.
                            listener.onItemClick(((AlertDialog) dialog).getListView(), null, which, which);
                        } else {
                            callback.showEnvInputDialog();
                        }
                    }
                })
                .show();
    }

    /**
     * A dialog asking for a scene name; the caller shows it.
     */
    public Dialog showInputDialog(Context context, final InputCallback callback) {
        final EditText input = new EditText(context);
        input.setHint("请输入测量场景");
        // create, not show: the caller decides when the dialog appears.
        return new AlertDialog.Builder(context)
                .setTitle("其他场景")
                .setView(input)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is trimmed, so a blank entry reaches the callback as an empty
                        // string.
                        callback.onInput(input.getText().toString().trim());
                    }
                })
                .create();
    }

    /**
     * The values of one measurement, keyed 0..n-1 in time order, as bars in 5-minute slots; the
     * caller shows it.
     */
    public AlertDialog showResultDialog(Activity activity, Map<Integer, Float> values) {
        // Starting at 0 keeps max at 0 for an empty map or for values that are all negative.
        float max = 0;
        for (Float value : values.values()) {
            max = Math.max(max, value);
        }
        CustomBar bar = new CustomBar(activity);
        // The chart is 240 dp tall, for example 480 px at density 2.
        bar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(activity, 240)));
        bar.setData(values, null, 0, max, null);
        LinearLayout content = new LinearLayout(activity);
        content.addView(bar);
        // create, not show: the caller shows the dialog.
        return new AlertDialog.Builder(activity)
                .setTitle("测量结果(nSv/h)")
                .setView(content)
                .setPositiveButton("确定", null)
                .create();
    }
}

/*
 * Builds and shows a full-width, non-cancelable dialog from a layout with a title, an HTML message
 * and up to three buttons, and reports each button press to one listener. The listener and the
 * last shown dialog are static, so all dialogs share the same listener and closeAlertDialog acts
 * on the most recent one. A press leaves the dialog open until closeAlertDialog runs.
 */
package dalrito.com.aiexercise.base;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import dalrito.com.aiexercise.R;

public class ActivityDialog {

    /**
     * Shared by every dialog and checked for null at press time, so presses made before a listener
     * is set are ignored.
     */
    private static OnDialogClickListener onDialogClickListener;
    private static AlertDialog myDialog;

    public enum ButtonState {IsAgree, IsCancel, IsNeutral}

    public interface OnDialogClickListener {

        void onDialogClick(View view, ButtonState state);
    }

    /**
     * Although this is an instance method, it writes the static field, so the latest call applies
     * to every dialog, including ones already showing.
     */
    public void setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        ActivityDialog.onDialogClickListener = onDialogClickListener;
    }

    public static void showDialog(Context context, String title, String message, String cancelText, String agreeText, String otherText, boolean isVisibility) {

        View dialogView = LayoutInflater.from(context).inflate(R.layout.activity_dialog, null);

        final TextView title_tv = dialogView.findViewById(R.id.title_tv);
        final TextView showBodyTv = dialogView.findViewById(R.id.message_tv);

        final TextView cancel_dialog = dialogView.findViewById(R.id.cancel_dialog);
        final TextView agree_dialog = dialogView.findViewById(R.id.agree_dialog);

        final LinearLayout daily_other_l = dialogView.findViewById(R.id.daily_other_l);
        final TextView other_dialog = dialogView.findViewById(R.id.other_dialog);

        // When the third button is visible, the other two get the same background drawable.
        // Otherwise the whole row holding the third button is removed from the layout.
        if(isVisibility){
            other_dialog.setText(otherText);
            cancel_dialog.setBackgroundResource(R.drawable.complete_btn_1);
            agree_dialog.setBackgroundResource(R.drawable.complete_btn_1);
        } else {
            daily_other_l.setVisibility(View.GONE);
        }

        title_tv.setText(title);
        // The message is parsed as HTML, so tags in it format the text instead of appearing
        // literally.
        showBodyTv.setText(Html.fromHtml(message));
        cancel_dialog.setText(cancelText);
        agree_dialog.setText(agreeText);

        // An empty cancel label hides that button but keeps its space, because INVISIBLE is used
        // rather than GONE. cancelText must not be null here.
        if(cancelText.contentEquals("")){
            cancel_dialog.setVisibility(View.INVISIBLE);
        }

        cancel_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (ActivityDialog.onDialogClickListener != null) {
                    ActivityDialog.onDialogClickListener.onDialogClick(view, ButtonState.IsCancel);
                }
            }
        });

        agree_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (ActivityDialog.onDialogClickListener != null) {
                    ActivityDialog.onDialogClickListener.onDialogClick(view, ButtonState.IsAgree);
                }
            }
        });

        other_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (ActivityDialog.onDialogClickListener != null) {
                    ActivityDialog.onDialogClickListener.onDialogClick(view, ButtonState.IsNeutral);
                }
            }
        });

        // setCancelable(false) stops Back and outside touches from closing the dialog, so only
        // code can close it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.FullWidthDialogStyle);
        builder
                .setView(dialogView)
                .setCancelable(false);

        final AlertDialog dialog = builder.create();
        dialog.show();

        // Only the latest dialog is kept. An earlier dialog that is still open can no longer be
        // closed through closeAlertDialog.
        myDialog = dialog;
    }

    /**
     * Uses cancel rather than dismiss and does nothing while no dialog has been shown.
     */
    public static void closeAlertDialog(){
        if (myDialog!=null) myDialog.cancel();
    }
}

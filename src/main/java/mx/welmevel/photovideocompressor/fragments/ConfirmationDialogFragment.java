/*
 * Shows a yes/no confirmation dialog with a message given at creation and a click handler chosen
 * by the caller for each button. newInstance stores the message in the arguments, onCreate reads
 * it back, and onCreateView inflates the layout, binds the views, fills the text and attaches the
 * handlers. The two handler setters must be called before the view is created, because
 * onCreateView copies whatever the listener fields hold at that moment.
 */
package mx.welmevel.photovideocompressor.fragments;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import mx.welmevel.photovideocompressor.R;

public class ConfirmationDialogFragment extends DialogFragment {

    @BindView(R.id.btnYes) Button btnYes;
    @BindView(R.id.btnNo) Button btnNo;
    @BindView(R.id.tvAnnotation) TextView tvAnnotation;

    private String mMessage;
    private View.OnClickListener mPositiveClickListener;
    private View.OnClickListener mNegativeClickListener;

    /**
     * The message goes into the arguments bundle rather than a field, so the platform can restore
     * it when it recreates the fragment. A null message is stored as null, and the text view then
     * keeps the layout's own text.
     */
    public static ConfirmationDialogFragment newInstance(String message) {
        ConfirmationDialogFragment fragment = new ConfirmationDialogFragment();
        Bundle args = new Bundle();
        args.putString("message", message);
        fragment.setArguments(args);
        return fragment;
    }

    /***************************CICLO DE VIDA***************************/
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes. The listener fields are not in the
        // arguments, so they survive a rotation only because of this, and the next onCreateView
        // attaches them again.
        setRetainInstance(true);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_AppCompat_Light_Dialog);
        if (getArguments() != null) {
            mMessage = getArguments().getString("message");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_fragment_confirmation, container, false);
        ButterKnife.bind(this, v);
        if (mMessage != null) {
            tvAnnotation.setText(mMessage);
        }
        // A listener that is still null here leaves the button with no handler, so a tap does
        // nothing. No code here dismisses the dialog, so closing it is up to the listener.
        btnYes.setOnClickListener(mPositiveClickListener);
        btnNo.setOnClickListener(mNegativeClickListener);
        if (getDialog() != null && getDialog().getWindow() != null) {
            // With a transparent window background, only the inflated layout draws the visible
            // dialog, not the theme's background.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return v;
    }

    /*****************************HELPERS*****************************/
    public void setPositiveButtonClickListener(View.OnClickListener listener) {
        mPositiveClickListener = listener;
    }

    public void setNegativeButtonClickListener(View.OnClickListener listener) {
        mNegativeClickListener = listener;
    }
}

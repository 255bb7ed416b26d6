package dranomex.roman.walkwithdog.Dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import dranomex.roman.walkwithdog.R;

// Dialog for displaying message if no Internet connection
public class NoConnectionDialog extends DialogFragment {

    /**
     * The layout supplies its own OK button, so the builder gets no positive or negative button.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Builder for DialogFragment
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflater for get view from layout resource
        final View main_view = getActivity().getLayoutInflater().inflate(R.layout.dialog_no_connection, null);

        // Sets title for this dialog from resources
        builder.setTitle(getResources().getString(R.string.title_dialog_no_connection));

        // DialogFragment has a view
        builder.setView(main_view);

        // Button to close DialogFragment
        Button buttonOK = (Button) main_view.findViewById(R.id.buttonNoInternetOk);
        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling the fragment's dialog is the only way the layout button closes it.
                getDialog().cancel();
            }
        });

        return builder.create();
    }
}

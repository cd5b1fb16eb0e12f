/*
 * Shows five image buttons and three text options and forwards a tap to the IEventDialogoSendFlag
 * listener. Each image button calls its own ImagButton method with null; Pauses calls
 * NegativeButton with "State" 0; Plays and Automatico call PositiveButton with "State" 1 and 2. A
 * Timer started in onStart dismisses the dialog 10 seconds later by posting dismiss() to the
 * handler, and any tap or onStop cancels it. A tap only cancels the countdown, so the dialog stays
 * open after a choice unless something else closes it.
 */
package ralvorio.com.tdrver.DialogFragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import ralvorio.com.tdrver.Interface.IEventDialogoSendFlag;
import ralvorio.com.tdrver.R;

public class StateDialog extends DialogFragment {



    /**
     * Not stored in the arguments, so a dialog the system recreates starts with it null, and taps
     * then only stop the timer.
     */
    private IEventDialogoSendFlag iEventDialog;

    public StateDialog() {
        // Required empty public constructor
    }

    public void setiEventDialog(IEventDialogoSendFlag iEventDialog) {
        this.iEventDialog = iEventDialog;
    }

    private Timer timer;
    private TimerTask timerTask;
    /**
     * Created with the fragment, so it is bound to the looper of the thread that constructs it;
     * the timer's dismiss is posted here instead of running on the Timer thread.
     */
    final Handler handler = new Handler();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View mView = layoutInflater.inflate(R.layout.statedialogview, null);
        TextView TxtPlays = (TextView) mView.findViewById(R.id.BtnPlays);
        TextView TxtPauses = (TextView) mView.findViewById(R.id.BtnPauses);
        TextView TxtAutomatico = (TextView) mView.findViewById(R.id.BtnAutomatico);
        ImageButton BtnTrafico= (ImageButton)mView.findViewById(R.id.imageButton1);
        ImageButton BtnAccidente=(ImageButton)mView.findViewById(R.id.imageButton2);
        ImageButton BtnAsistencia=(ImageButton)mView.findViewById(R.id.imageButton3);
        ImageButton BtnPolicia=(ImageButton)mView.findViewById(R.id.imageButton4);
        ImageButton BtnViaMalEstado=(ImageButton)mView.findViewById(R.id.imageButton5);

        BtnTrafico.setOnClickListener(v->{

            // Cancel first so the pending auto-dismiss can't close the dialog after the user has
            // chosen.
            StateDialog.this.stoptimertask();
            if(iEventDialog!=null)
            {
                iEventDialog.ImagButton1(null);
            }
        });

        BtnAccidente.setOnClickListener(v->{
            StateDialog.this.stoptimertask();
            if(iEventDialog!=null)
            {
                iEventDialog.ImagButton2(null);
            }
        });
        BtnAsistencia.setOnClickListener(v->{
            StateDialog.this.stoptimertask();
            if(iEventDialog!=null)
            {
                iEventDialog.ImagButton3(null);
            }
        });
        BtnPolicia.setOnClickListener(v->{
            StateDialog.this.stoptimertask();
            if(iEventDialog!=null)
            {
                iEventDialog.ImagButton4(null);
            }
        });

        BtnViaMalEstado.setOnClickListener(v->{
            StateDialog.this.stoptimertask();
            if(iEventDialog!=null)
            {
                iEventDialog.ImagButton5(null);
            }
        });
        if (TxtPlays != null && TxtPauses != null) {
            // One Bundle is shared by the three handlers, and each overwrites "State" before
            // sending, so the listener gets the same object every time: after Plays then Pauses it
            // holds 0.
            Bundle mBundle=new Bundle();
            TxtPauses.setOnClickListener(v -> {
                StateDialog.this.stoptimertask();
                if(iEventDialog!=null)
                {
                    mBundle.putInt("State",0);
                    iEventDialog.NegativeButton(mBundle);
                }
            });

            TxtPlays.setOnClickListener(v -> {
                StateDialog.this.stoptimertask();
                if(iEventDialog!=null)
                {
                    mBundle.putInt("State",1);
                    iEventDialog.PositiveButton(mBundle);
                }

            });

            // Uses PositiveButton like Plays; the listener tells them apart only by State 2 versus
            // 1.
            TxtAutomatico.setOnClickListener(v -> {
                StateDialog.this.stoptimertask();
                if(iEventDialog!=null)
                {
                    mBundle.putInt("State",2);
                    iEventDialog.PositiveButton(mBundle);
                }

            });
        }
        builder.setView(mView);
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        startTimer();
    }

    @Override
    public void onStop() {
        super.onStop();
        stoptimertask();
    }

    public void startTimer() {
        //set a new Timer
        timer = new Timer();
        //initialize the TimerTask's job
        initializeTimerTask(this);
        //schedule the timer, after the first 10000ms the TimerTask will run every 10000ms
        int time=10000;
        // Delay and period are both 10000 ms, but the task stops the timer on its first run, so it
        // fires once, 10 s after onStart.
        timer.schedule(timerTask, time, time);
    }


    /**
     * A cancelled Timer can't be rescheduled, hence the null; startTimer builds a new one, and a
     * second call here does nothing.
     */
    public void stoptimertask() {
        //stop the timer, if it's not already null
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void initializeTimerTask(final StateDialog dialog) {
        try {
            timerTask = new TimerTask() {
                public void run() {
                    handler.post(() -> {
                        StateDialog.this.stoptimertask();
                        if (dialog != null) {
                            dialog.dismiss();

                        }
                    });
                }
            };
        } catch (Exception ex) {

        }


    }
}

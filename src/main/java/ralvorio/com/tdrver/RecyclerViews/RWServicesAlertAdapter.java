/*
 * Shows the driver's service offers and services in progress, read from the local
 * BasePublicServices table. Rows are loaded only with four statuses and ordered by _id. Each row
 * gets one of five card layouts, chosen from its Tys, IsAsignado and Symbol values. Offer cards
 * show accept and reject buttons only at position 0, and that card also starts one shared
 * countdown that cancels the offer in the table when it runs out. Button taps either write a new
 * IsAsignado status and reload the list, or hand the row to the host through the two listener
 * interfaces. Each database method opens the helper's database, runs one statement and closes it
 * again.
 */
package ralvorio.com.tdrver.RecyclerViews;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

import ralvorio.com.tdrver.Bds.BaseDatos;
import ralvorio.com.tdrver.Entitys.BasePublicServices;
import ralvorio.com.tdrver.Entitys.StateService;
import ralvorio.com.tdrver.Library;
import ralvorio.com.tdrver.R;

/**
 * A RecyclerView adapter whose list is filled only by getListServices. That method is called
 * directly, through refresh, or from updateBasePublicServices, cancelBasePublicServices,
 * rechazarBasePublicServices and finBasePublicServices. A new instance starts with an empty list,
 * so getItemCount is 0 until one of these runs.
 */
public class RWServicesAlertAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type ids returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder. The value -1 is used for a null row or an unknown Tys, and no holder class
     * is created for it.
     */
    private static final int VIEW_TYPE_TAXI = 0;
    private static final int VIEW_TYPE_TAXI_IN = 1;
    private static final int VIEW_TYPE_DELIVERY = 2;
    private static final int VIEW_TYPE_DELIVERY_IN = 3;
    private static final int VIEW_TYPE_TAXIMETRO_IN = 4;

    /**
     * Log tag for every Log.w and Log.e call below: the fully qualified class name.
     */
    private final String Tag = RWServicesAlertAdapter.class.getName();
    private final Context mContext;
    /**
     * Used only by ServiceTaxiHolder, to check whether offers should be applied for automatically.
     */
    private final Library App;
    /**
     * Set by the host. Holders test it at bind time to decide whether to attach click handlers,
     * and the handlers read it again when tapped. A listener set after a card was bound takes
     * effect only at that card's next bind.
     */
    private OnItemServicesClickListener mItemServicesClickListener;
    /**
     * Only ServiceTaxiTBHolderIn checks this listener. When it is null, that card gets no click
     * handlers at all, not even the map and cancel ones that use the other listener.
     */
    private OnItemServicesTBClickListener mItemServicesTBClickListener;
    /**
     * Database helper created once per adapter. Every method below gets a fresh handle from it and
     * closes that handle before returning normally.
     */
    private BaseDatos mBaseDatos;
    /**
     * Reassigned by every database method, so it holds only the handle of the latest call.
     */
    private SQLiteDatabase db;
    /**
     * Backs every adapter position. getListServices replaces it with a new list, so positions
     * taken before a reload may point at different rows afterwards.
     */
    private List<BasePublicServices> mListBasePublicServices;
    /**
     * Countdown value for the offer at position 0: 100 at start, then 5 less per timer tick. It is
     * public and also written by both reject buttons, so one value is shared by every card.
     */
    public int nTimerServics;
    /**
     * At most one Timer runs, because start and stop cancel the previous one before doing anything
     * else.
     */
    private Timer TimerServics;
    private boolean IsFinServicio = false;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the adapter, so the
     * constructor must run on a thread with a Looper. Timer ticks are posted to that thread.
     */
    final Handler handler = new Handler();

    /**
     * Stores the context and library, creates the database helper and starts with an empty list.
     * No query runs here, so the host must call refresh or getListServices to show anything.
     */
    public RWServicesAlertAdapter(final Context context, final Library app) {

        App = app;
        mContext = context;
        mBaseDatos = new BaseDatos(context);
        mListBasePublicServices = new ArrayList<>();
        IsFinServicio = false;
    }

    public void setOnItemServicesClickListener(OnItemServicesClickListener listener) {
        mItemServicesClickListener = listener;
    }

    public void setOnItemServicesTBClickListener(OnItemServicesTBClickListener listener) {
        mItemServicesTBClickListener = listener;
    }

    /**
     * Chooses a layout from Tys first, then from IsAsignado. Tys 0 and 2 share one mapping, Tys 1
     * uses the delivery pair, and any other Tys gives -1. Example: Tys 2 with IsAsignado TOMADO
     * and Symbol "TAXIMETROB" gives VIEW_TYPE_TAXIMETRO_IN. The same row with another Symbol gives
     * VIEW_TYPE_TAXI_IN, and with FINALIZAR it gives VIEW_TYPE_TAXI_IN. Any other status, such as
     * LANZADO or POSTULADO, falls to VIEW_TYPE_TAXI.
     */
    @Override
    public int getItemViewType(int position) {

        BasePublicServices mBasePublicServices = mListBasePublicServices.get(position);
        if (mBasePublicServices == null) {
            return -1;
        }

        switch (mBasePublicServices.getTys()) {
            case 0:
                // StateService holds statuses as strings, so each one is parsed to int before it
                // is compared with the int IsAsignado read from the cursor.
                if (mBasePublicServices.getIsAsignado() == Integer.parseInt(StateService.TOMADO)) {
                    if (mBasePublicServices.getSymbol().equals("TAXIMETROB"))
                        return VIEW_TYPE_TAXIMETRO_IN;
                    else
                        return VIEW_TYPE_TAXI_IN;
                }
                else {
                    // A finishing taxi row keeps the regular in-progress card and never goes to
                    // the taximeter card, whatever its Symbol is.
                    if (mBasePublicServices.getIsAsignado() == Integer.parseInt(StateService.FINALIZAR))
                        return VIEW_TYPE_TAXI_IN;
                }
                return VIEW_TYPE_TAXI;
            // For deliveries only TOMADO selects the in-progress card. FINALIZAR and every other
            // status land on VIEW_TYPE_DELIVERY.
            case 1:
                if (mBasePublicServices.getIsAsignado() == Integer.parseInt(StateService.TOMADO))
                    return VIEW_TYPE_DELIVERY_IN;
                return VIEW_TYPE_DELIVERY;
            case 2:
                if (mBasePublicServices.getIsAsignado() == Integer.parseInt(StateService.TOMADO)) {
                    if (mBasePublicServices.getSymbol().equals("TAXIMETROB"))
                        return VIEW_TYPE_TAXIMETRO_IN;
                    else
                        return VIEW_TYPE_TAXI_IN;
                }
                else {
                    if (mBasePublicServices.getIsAsignado() == Integer.parseInt(StateService.FINALIZAR))
                        return VIEW_TYPE_TAXI_IN;
                }
                return VIEW_TYPE_TAXI;
            default:
                return -1;
        }
    }

    /**
     * Inflates one layout per view type, without attaching it to the parent, and wraps it in the
     * matching holder. Any other viewType, including -1, returns null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {

        if (viewType == VIEW_TYPE_TAXI) {
            final View mView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.view_taxi_services, viewGroup, false);
            return new ServiceTaxiHolder(mView);
        }

        if (viewType == VIEW_TYPE_TAXI_IN) {

            final View mView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.view_taxi_services_in, viewGroup, false);
            return new ServiceTaxiHolderIn(mView);
        }

        if (viewType == VIEW_TYPE_TAXIMETRO_IN) {

            final View mView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.view_taxi_services_tb_in, viewGroup, false);
            return new ServiceTaxiTBHolderIn(mView);
        }

        if (viewType == VIEW_TYPE_DELIVERY) {

            final View mView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.view_taxi_delivery, viewGroup, false);
            return new ServiceDeliveryHolder(mView);
        }

        if (viewType == VIEW_TYPE_DELIVERY_IN) {

            final View mView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.view_taxi_delivery_in, viewGroup, false);
            return new ServiceDeliveryHolderIn(mView);
        }

        return null;
    }

    /**
     * Casts by the holder's own view type, which RecyclerView recorded from getItemViewType when
     * the holder was created. Each cast therefore matches the class built for that type in
     * onCreateViewHolder.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {

        // Covers the null holder that onCreateViewHolder returns for view type -1.
        if (viewHolder == null)
            return;

        final BasePublicServices mBasePublicServices = mListBasePublicServices.get(position);
        switch (viewHolder.getItemViewType()) {
            // Only the taxi offer card receives the listener as an argument. The other holders are
            // inner classes and read the adapter's listener fields directly.
            case VIEW_TYPE_TAXI:
                ((ServiceTaxiHolder) viewHolder).bind(mContext, position, mItemServicesClickListener, mBasePublicServices);
                break;
            case VIEW_TYPE_TAXI_IN:
                ((ServiceTaxiHolderIn) viewHolder).bind(mContext, position, mBasePublicServices);
                break;
            case VIEW_TYPE_DELIVERY:
                ((ServiceDeliveryHolder) viewHolder).bind(mContext, position, mBasePublicServices);
                break;
            case VIEW_TYPE_DELIVERY_IN:
                ((ServiceDeliveryHolderIn) viewHolder).bind(mContext, position, mBasePublicServices);
                break;
            case VIEW_TYPE_TAXIMETRO_IN:
                ((ServiceTaxiTBHolderIn) viewHolder).bind(mContext, position, mBasePublicServices);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mListBasePublicServices.size();
    }

    /**
     * Reloads rows from the table. getListServices already notifies in its finally block, so this
     * second notify repeats the full rebind.
     */
    public void refresh() {
        getListServices();
        notifyDataSetChanged();
    }


    /**
     * Card for a delivery in progress. It shows the pickup address, the customer, and one button
     * whose action depends on the status at tap time. Order details come from the first object of
     * the Detail JSON array.
     */
    private class ServiceDeliveryHolderIn extends RecyclerView.ViewHolder {

        private final TextView TxtAddress, TxtPasajero, TxtDescription, TxtDescriptionF, TxtEndAddress;
        private final Button BtnSCumpidoF;

        public ServiceDeliveryHolderIn(View itemView) {
            super(itemView);

            TxtAddress = (TextView) itemView.findViewById(R.id.TxtAddress);
            TxtEndAddress = (TextView) itemView.findViewById(R.id.TxtEndAddress);
            TxtPasajero = (TextView) itemView.findViewById(R.id.TxtPasajero);
            TxtDescription = (TextView) itemView.findViewById(R.id.TxtDescription);
            TxtDescriptionF = (TextView) itemView.findViewById(R.id.TxtDescriptionF);
            BtnSCumpidoF = (Button) itemView.findViewById(R.id.BtnSCumpidoF);
        }

        /**
         * Labels the button from IsAsignado, builds the address line, wires the button, then fills
         * the detail fields. Any exception, including a JSONException for malformed Detail or a
         * missing key, goes to Crashlytics, and fields set before the failure keep their new text.
         */
        void bind(final Context context, final int position, final BasePublicServices mBasePublicServices) {

            try {
                // A status other than TOMADO or FINALIZAR leaves the label unchanged, so a
                // recycled view keeps the text from the row it showed before.
                if (mBasePublicServices.getIsAsignado() == Integer.parseInt(StateService.TOMADO))
                    BtnSCumpidoF.setText("CODIGO");
                else {
                    if (mBasePublicServices.getIsAsignado() == Integer.parseInt(StateService.FINALIZAR))
                        BtnSCumpidoF.setText("FINALIZAR");
                }

                // Traced example: Address "Av 10", Numero "45" and Referen "null" give "Av 10 - 45
                // \n ". With Address null and Numero "45", the text starts as "null - 45" and
                // becomes " - 45" after the replace below. The replace also removes "null"
                // wherever it appears inside real text.
                String AddressFull = mBasePublicServices.getAddress();
                if (mBasePublicServices.getNumero() != null) {
                    AddressFull += " - " + mBasePublicServices.getNumero();
                }

                if (mBasePublicServices.getReferen() != null) {
                    AddressFull += " \n " + (mBasePublicServices.getReferen().equals("null") ? "" : mBasePublicServices.getReferen());
                }

                TxtAddress.setText(AddressFull.replace("null", ""));
                // Name is upper-cased without a null check. A null Name throws, so the rest of
                // bind is skipped and only Crashlytics sees it.
                TxtPasajero.setText(mBasePublicServices.getName().toUpperCase() + " - " + mBasePublicServices.getRanking());

                // Handlers are attached only when a listener exists at bind time. Otherwise the
                // button keeps any handler that an earlier bind of this view set.
                if (mItemServicesClickListener != null) {

                    IsFinServicio = false;

                    BtnSCumpidoF.setOnClickListener(view -> {
                        // IsAsignado is read when the tap happens, not at bind time. TOMADO sends
                        // the code action. Any other status sends the finish action and relabels
                        // the button "CODIGO", but the stored status is not changed.
                        if (mBasePublicServices.getIsAsignado() == Integer.parseInt(StateService.TOMADO))
                            mItemServicesClickListener.onItemCodigoServicesClick(mBasePublicServices);
                        else {

                            if (mItemServicesClickListener != null) {
                                mItemServicesClickListener.onItemFinServicesClick(mBasePublicServices);
                            }
                            BtnSCumpidoF.setText("CODIGO");
                        }
                    });
                }

                // Detail must be a JSON array string. Only index 0 is read, and the length test is
                // true exactly when the array is non-empty.
                JSONArray array = new JSONArray(mBasePublicServices.getDetail());
                if (array.length() - 1 >= 0) {

                    TxtEndAddress.setText(array.getJSONObject(0).getString("EndAddress"));
                    // Valor is read as a double and appended to the description, so a value of 12
                    // shows as "12.0".
                    TxtDescription.setText(array.getJSONObject(0).getString("Description") + "\n VALOR:" + array.getJSONObject(0).getDouble("Valor"));
                    TxtDescriptionF.setText(array.getJSONObject(0).getString("DescriptionF"));
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Card for a delivery offer not yet taken. Accept and reject controls and the countdown bar
     * are active only when the card is bound at position 0.
     */
    private class ServiceDeliveryHolder extends RecyclerView.ViewHolder {

        private final TextView TxtAddress, TxtPasajero, TxtDistacia, TxtTarifa, TxtTiempo, TxtTiempoDistance, TxtEndAddress;
        private final ProgressBar ProBarServcio;
        private final LinearLayout LlAceptarServicio;
        private final Button BtnAceptarServicio, BtnRechazar;

        boolean IsPostulado = false;

        public ServiceDeliveryHolder(View itemView) {
            super(itemView);

            TxtAddress = (TextView) itemView.findViewById(R.id.TxtAddress);
            TxtPasajero = (TextView) itemView.findViewById(R.id.TxtPasajero);
            TxtDistacia = (TextView) itemView.findViewById(R.id.TxtDistacia);
            TxtTarifa = (TextView) itemView.findViewById(R.id.TxtTarifa);
            TxtTiempo = (TextView) itemView.findViewById(R.id.TxtTiempo);
            TxtEndAddress = (TextView) itemView.findViewById(R.id.TxtEndAddress);
            TxtTiempoDistance = (TextView) itemView.findViewById(R.id.TxtTiempoDistance);

            ProBarServcio = (ProgressBar) itemView.findViewById(R.id.ProBarServcio);

            LlAceptarServicio = (LinearLayout) itemView.findViewById(R.id.LlAceptarServicio);
            BtnAceptarServicio = (Button) itemView.findViewById(R.id.BtnAceptarServicio);
            BtnRechazar = (Button) itemView.findViewById(R.id.BtnRechazar);
            // Reject starts visible and the whole button row starts invisible. bind shows the row
            // again only for position 0.
            BtnRechazar.setVisibility(View.VISIBLE);

            LlAceptarServicio.setVisibility(View.INVISIBLE);
            IsPostulado = true;
        }

        void bind(final Context context, final int position, final BasePublicServices mBasePublicServices) {

            try {

                // Hidden at the start of every bind because holders are recycled. A view that was
                // at position 0 must not keep its buttons when it is rebound to a later row.
                LlAceptarServicio.setVisibility(View.INVISIBLE);

                // Address and Referen are joined as they are, without the null handling that the
                // in-progress cards apply.
                String AddressFull = mBasePublicServices.getAddress() + " \n " + mBasePublicServices.getReferen();
                TxtAddress.setText(AddressFull);
                TxtPasajero.setText(mBasePublicServices.getName().toUpperCase() + " - " + mBasePublicServices.getRanking());
                // Overwritten below when Typ is 0, 1 or 2. Any other Typ keeps the end address
                // here.
                TxtEndAddress.setText(mBasePublicServices.getEndAddress());
                TxtDistacia.setText(mBasePublicServices.getDistance() + "Km");
                TxtTarifa.setText("$ " + mBasePublicServices.getTarifa());
                TxtTiempo.setText(mBasePublicServices.getTiempo() + "Min");

                // Tip falls back to "0.00" when null. Example: Typ 1 with Tip "2.50" shows "PAGO
                // TARJETA - PROPINA:" followed by a new line and "Propina: $2.50".
                String PagoEfective = "\nPropina: $" + (mBasePublicServices.getTip() == null ? "0.00" : mBasePublicServices.getTip());

                switch (mBasePublicServices.getTyp()) {
                    case 0:
                        TxtEndAddress.setText("PAGO EFECTIVO - PROPINA:" + PagoEfective);
                        break;
                    case 1:
                        TxtEndAddress.setText("PAGO TARJETA - PROPINA:" + PagoEfective);
                        break;
                    case 2:
                        TxtEndAddress.setText("PAGO VALE - PROPINA:" + PagoEfective);
                        break;
                }

                // Fixed text, written on every bind. It does not follow the countdown value.
                TxtTiempoDistance.setText("10");
                // Only the first row in _id order can be acted on. The button is restored to its
                // initial look because this view may have shown the applied state for another row.
                if (position == 0) {

                    // Returns at once if a countdown is already between 5 and 95, so re-binding
                    // the same card does not restart it.
                    startTimerAlertServics(ProBarServcio, mBasePublicServices);
                    IsPostulado = false;
                    BtnAceptarServicio.setEnabled(true);
                    BtnAceptarServicio.setText("ACEPTAR");
                    BtnAceptarServicio.setBackgroundResource(R.drawable.bntaceptaramarillo);
                    BtnRechazar.setVisibility(View.VISIBLE);

                    if (mItemServicesClickListener != null) {
                        // Accept disables the button, hides reject, marks the row POSTULADO in the
                        // table, then notifies the host. The list is not reloaded. The row stays
                        // listed because POSTULADO is one of the statuses getListServices loads.
                        BtnAceptarServicio.setOnClickListener(view -> {
                            IsPostulado = true;
                            BtnRechazar.setVisibility(View.GONE);
                            BtnAceptarServicio.setEnabled(false);
                            BtnAceptarServicio.setText("POSTULADO!\nEN SEGUNDOS TE CONFIRMAMOS");
                            BtnAceptarServicio.setBackgroundResource(R.drawable.bntaceptarverde);
                            postularBasePublicServices(mBasePublicServices.getId());
                            mItemServicesClickListener.onItemServicesClick(mBasePublicServices);
                        });
                    }

                    // Reject on a delivery offer stores CANCELADO through
                    // cancelBasePublicServices, which also reloads the list; the reload keeps only
                    // LANZADO, POSTULADO, TOMADO and FINALIZAR rows. Setting the counter to 100
                    // lets the next start call begin a fresh countdown instead of returning early.
                    BtnRechazar.setOnClickListener(view -> {
                        nTimerServics = 100;
                        cancelBasePublicServices(mBasePublicServices.getId());
                    });

                    LlAceptarServicio.setVisibility(View.VISIBLE);
                }
            } catch (Exception ex) {
                Crashlytics.logException(ex);
            }
        }
    }

    /**
     * Card for a taken taxi service whose Symbol is "TAXIMETROB". It shows the addresses,
     * distance, fare and time, with finish, map and cancel actions.
     */
    private class ServiceTaxiTBHolderIn extends RecyclerView.ViewHolder {

        private final TextView TxtAddress, TxtDistacia, TxtTarifa, TxtTiempo, TxtEndAddress, TxtMapa;
        private final Button BtnFinServicio, BtnCancelar;

        public ServiceTaxiTBHolderIn(View itemView) {
            super(itemView);

            TxtAddress = (TextView) itemView.findViewById(R.id.TxtAddress);
            TxtDistacia = (TextView) itemView.findViewById(R.id.TxtDistacia);
            TxtTarifa = (TextView) itemView.findViewById(R.id.TxtTarifa);
            TxtTiempo = (TextView) itemView.findViewById(R.id.TxtTiempo);
            TxtEndAddress = (TextView) itemView.findViewById(R.id.TxtEndAddress);
            TxtMapa = (TextView) itemView.findViewById(R.id.TxtMapa);
            BtnFinServicio = (Button) itemView.findViewById(R.id.BtnFinServicio);
            BtnCancelar = (Button) itemView.findViewById(R.id.BtnCancelar);
        }

        /**
         * Uses the same address assembly and "null" stripping as the other in-progress cards. No
         * customer name or payment line is shown on this card.
         */
        void bind(final Context context, final int position, final BasePublicServices mBasePublicServices) {

            try {
                String AddressFull = mBasePublicServices.getAddress();
                if (mBasePublicServices.getNumero() != null) {
                    AddressFull += " - " + mBasePublicServices.getNumero();
                }

                if (mBasePublicServices.getReferen() != null) {
                    AddressFull += " \n " + (mBasePublicServices.getReferen().equals("null") ? "" : mBasePublicServices.getReferen());
                }

                TxtAddress.setText(AddressFull.replace("null", ""));
                TxtEndAddress.setText(mBasePublicServices.getEndAddress());
                TxtDistacia.setText(mBasePublicServices.getDistance() + "Km");
                TxtTarifa.setText("$ " + mBasePublicServices.getTarifa());
                TxtTiempo.setText(mBasePublicServices.getTiempo() + "Min");

                // Handlers are attached only when the TB listener is set. The map and cancel
                // handlers, however, call mItemServicesClickListener when tapped.
                if (mItemServicesTBClickListener != null) {
                    IsFinServicio = false;
                    BtnFinServicio.setOnClickListener(view -> mItemServicesTBClickListener.onItemFinServicesTBClick(mBasePublicServices));
                    // The map action passes IsTaxiM as true. ServiceTaxiHolderIn passes false for
                    // the same callback.
                    TxtMapa.setOnClickListener(view -> mItemServicesClickListener.onItemNavServicesClick(mBasePublicServices, true));

                    BtnCancelar.setOnClickListener(view -> mItemServicesClickListener.onItemCancelServicesClick(mBasePublicServices));
                }
            } catch (Exception ex) {

                Crashlytics.logException(ex);
            }
        }
    }

    /**
     * Card for a taxi service that is taken or being finished. It has code-or-finish, map, message
     * and cancel actions, plus the payment type, tip and operator name.
     */
    private class ServiceTaxiHolderIn extends RecyclerView.ViewHolder {

        private final TextView TxtAddress, TxtPasajero, TxtDistacia, TxtTarifa, TxtTiempo, TxtEndAddress, TxtMapa;
        private final Button BtnFinServicio, BtnCancelar;
        private final ImageButton BtnMessages;

        public ServiceTaxiHolderIn(View itemView) {
            super(itemView);

            TxtAddress = (TextView) itemView.findViewById(R.id.TxtAddress);
            TxtPasajero = (TextView) itemView.findViewById(R.id.TxtPasajero);
            TxtDistacia = (TextView) itemView.findViewById(R.id.TxtDistacia);
            TxtTarifa = (TextView) itemView.findViewById(R.id.TxtTarifa);
            TxtTiempo = (TextView) itemView.findViewById(R.id.TxtTiempo);
            TxtEndAddress = (TextView) itemView.findViewById(R.id.TxtEndAddress);
            TxtMapa = (TextView) itemView.findViewById(R.id.TxtMapa);
            BtnFinServicio = (Button) itemView.findViewById(R.id.BtnFinServicio);
            BtnCancelar = (Button) itemView.findViewById(R.id.BtnCancelar);

            BtnMessages = (ImageButton) itemView.findViewById(R.id.BtnMessages);
        }

        void bind(final Context context, final int position, final BasePublicServices mBasePublicServices) {

            try {

                // The same button serves two steps: "CODIGO" while TOMADO and "FINALIZAR" while
                // FINALIZAR. Other statuses keep the current label.
                if (mBasePublicServices.getIsAsignado() == Integer.parseInt(StateService.TOMADO))
                    BtnFinServicio.setText("CODIGO");
                else {
                    if (mBasePublicServices.getIsAsignado() == Integer.parseInt(StateService.FINALIZAR))
                        BtnFinServicio.setText("FINALIZAR");
                }

                String AddressFull = mBasePublicServices.getAddress();
                if (mBasePublicServices.getNumero() != null) {
                    AddressFull += " - " + mBasePublicServices.getNumero();
                }

                if (mBasePublicServices.getReferen() != null) {
                    AddressFull += " \n " + (mBasePublicServices.getReferen().equals("null") ? "" : mBasePublicServices.getReferen());
                }

                TxtAddress.setText(AddressFull.replace("null", ""));
                TxtPasajero.setText(mBasePublicServices.getName().toUpperCase() + " - " + mBasePublicServices.getRanking());
                TxtDistacia.setText(mBasePublicServices.getDistance() + "Km");
                TxtTarifa.setText("$ " + mBasePublicServices.getTarifa());
                TxtTiempo.setText(mBasePublicServices.getTiempo() + "Min");

                // Here the tip follows the label directly. Example: Typ 0, Tip null and operator
                // name "Central" show "PAGO EFECTIVO - PROPINA:0.00", then a new line and
                // "Central".
                String PagoEfective = mBasePublicServices.getTip() == null ? "0.00" : mBasePublicServices.getTip();

                switch (mBasePublicServices.getTyp()) {
                    case 0:
                        TxtEndAddress.setText("PAGO EFECTIVO - PROPINA:" + PagoEfective + "\n" + mBasePublicServices.getNameOperator());
                        break;
                    case 1:
                        TxtEndAddress.setText("PAGO TARJETA - PROPINA:" + PagoEfective + "\n" + mBasePublicServices.getNameOperator());
                        break;
                    case 2:
                        TxtEndAddress.setText("PAGO VALE - PROPINA:" + PagoEfective + "\n" + mBasePublicServices.getNameOperator());
                        break;
                }

                // All four handlers are attached only when the listener exists at bind time.
                if (mItemServicesClickListener != null) {

                    // The status is read at tap time. TOMADO sends the code action and any other
                    // status sends the finish action. Unlike the delivery card, the label is not
                    // changed here.
                    BtnFinServicio.setOnClickListener(view -> {
                        if (mBasePublicServices.getIsAsignado() == Integer.parseInt(StateService.TOMADO))
                            mItemServicesClickListener.onItemCodigoServicesClick(mBasePublicServices);
                        else {
                            if (mItemServicesClickListener != null) {
                                mItemServicesClickListener.onItemFinServicesClick(mBasePublicServices);
                            }
                        }
                    });
                    // The map action passes IsTaxiM as false for this card.
                    TxtMapa.setOnClickListener(view -> mItemServicesClickListener.onItemNavServicesClick(mBasePublicServices, false));
                    BtnMessages.setOnClickListener(view -> mItemServicesClickListener.onItemMsgServicesClick(mBasePublicServices));
                    BtnCancelar.setOnClickListener(view -> mItemServicesClickListener.onItemCancelServicesClick(mBasePublicServices));
                }
            } catch (Exception ex) {
                Crashlytics.logException(ex);
            }
        }
    }

    /**
     * Card for a taxi offer not yet taken. As on the delivery offer card, only position 0 gets
     * buttons and the countdown. Here an automatic mode can also apply for the offer without a
     * tap.
     */
    private class ServiceTaxiHolder extends RecyclerView.ViewHolder {

        private final TextView TxtAddress, TxtPasajero, TxtDistacia, TxtTarifa, TxtTiempo, TxtTiempoDistance, TxtEndAddress;
        private final ProgressBar ProBarServcio;
        private final LinearLayout LlAceptarServicio;
        private final Button BtnAceptarServicio, BtnRechazar;

        public ServiceTaxiHolder(View itemView) {
            super(itemView);

            TxtAddress = (TextView) itemView.findViewById(R.id.TxtAddress);
            TxtPasajero = (TextView) itemView.findViewById(R.id.TxtPasajero);
            TxtDistacia = (TextView) itemView.findViewById(R.id.TxtDistacia);
            TxtTarifa = (TextView) itemView.findViewById(R.id.TxtTarifa);
            TxtTiempo = (TextView) itemView.findViewById(R.id.TxtTiempo);
            TxtEndAddress = (TextView) itemView.findViewById(R.id.TxtEndAddress);
            TxtTiempoDistance = (TextView) itemView.findViewById(R.id.TxtTiempoDistance);

            ProBarServcio = (ProgressBar) itemView.findViewById(R.id.ProBarServcio);

            LlAceptarServicio = (LinearLayout) itemView.findViewById(R.id.LlAceptarServicio);
            BtnAceptarServicio = (Button) itemView.findViewById(R.id.BtnAceptarServicio);
            BtnRechazar = (Button) itemView.findViewById(R.id.BtnRechazar);
            BtnRechazar.setVisibility(View.VISIBLE);

            LlAceptarServicio.setVisibility(View.INVISIBLE);
        }

        /**
         * The listener parameter shadows the adapter field, so the null test and the click lambdas
         * use the value passed in by onBindViewHolder.
         */
        void bind(final Context context, final int position, @Nullable final OnItemServicesClickListener mItemServicesClickListener, final BasePublicServices mBasePublicServices) {

            try {

                // Hidden at the start of each bind so a recycled view does not keep position-0
                // controls on a later row.
                LlAceptarServicio.setVisibility(View.INVISIBLE);

                String AddressFull = mBasePublicServices.getAddress() + " \n " + mBasePublicServices.getReferen();
                TxtAddress.setText(AddressFull);
                TxtPasajero.setText(mBasePublicServices.getName().toUpperCase() + " - " + mBasePublicServices.getRanking());
                TxtDistacia.setText(mBasePublicServices.getDistance() + "Km");
                TxtTarifa.setText("$ " + mBasePublicServices.getTarifa());
                TxtTiempo.setText(mBasePublicServices.getTiempo() + "Min");

                // A null tip shows as "0.00". Typ chooses the payment label, and any Typ outside 0
                // to 2 leaves the end-address text as it was on this view.
                String PagoEfective = mBasePublicServices.getTip() == null ? "0.00" : mBasePublicServices.getTip();

                switch (mBasePublicServices.getTyp()) {
                    case 0:
                        TxtEndAddress.setText("PAGO EFECTIVO - PROPINA:" + PagoEfective + "\n" + mBasePublicServices.getNameOperator());
                        break;
                    case 1:
                        TxtEndAddress.setText("PAGO TARJETA - PROPINA:" + PagoEfective + "\n" + mBasePublicServices.getNameOperator());
                        break;
                    case 2:
                        TxtEndAddress.setText("PAGO VALE - PROPINA:" + PagoEfective + "\n" + mBasePublicServices.getNameOperator());
                        break;
                }

                // Fixed text, written on every bind, independent of the countdown.
                TxtTiempoDistance.setText("10");

                // From here the card becomes actionable. The button's initial look is restored
                // before the automatic check may override it.
                if (position == 0) {

                    startTimerAlertServics(ProBarServcio, mBasePublicServices);
                    BtnAceptarServicio.setEnabled(true);
                    BtnAceptarServicio.setText("ACEPTAR");
                    BtnAceptarServicio.setBackgroundResource(R.drawable.bntaceptaramarillo);
                    BtnRechazar.setVisibility(View.VISIBLE);

                    if (mItemServicesClickListener != null) {

                        // When GetStateAutomatico() returns true, the card is shown as already
                        // applied for: accept is disabled and reject is hidden. This happens on
                        // every bind, even when the apply step below is skipped.
                        if (App.d.GetStateAutomatico()) {
                            BtnAceptarServicio.setEnabled(false);
                            BtnRechazar.setVisibility(View.GONE);
                            BtnAceptarServicio.setText("POSTULADO AUTOMATICO!\nEN SEGUNDOS TE CONFIRMAMOS");
                            BtnAceptarServicio.setBackgroundResource(R.drawable.bntautomatico);
                            // This runs on every bind of position 0, so only an offer not yet
                            // POSTULADO is applied for: a re-bind does not apply again for the same Id.
                            if (mBasePublicServices.getIsAsignado() != Integer.parseInt(StateService.POSTULADO)) {
                                // The in-memory status is set before the database write. A later
                                // bind of this same object therefore skips the block even if the
                                // update fails and returns 0.
                                mBasePublicServices.setIsAsignado(Integer.parseInt(StateService.POSTULADO));
                                postularBasePublicServices(mBasePublicServices.getId());
                                mItemServicesClickListener.onItemServicesClick(mBasePublicServices);
                            }
                        }

                        // The handler is attached in automatic mode too, but there the button is
                        // already disabled.
                        BtnAceptarServicio.setOnClickListener(view -> {
                            BtnAceptarServicio.setEnabled(false);
                            BtnRechazar.setVisibility(View.GONE);
                            BtnAceptarServicio.setText("POSTULADO!\nEN SEGUNDOS TE CONFIRMAMOS");
                            BtnAceptarServicio.setBackgroundResource(R.drawable.bntaceptarverde);
                            postularBasePublicServices(mBasePublicServices.getId());
                            mItemServicesClickListener.onItemServicesClick(mBasePublicServices);
                        });
                    }

                    // Reject here stores RECHAZADO, not CANCELADO, then reloads the list.
                    // Resetting to 100 makes a start call that arrives before the next tick
                    // restart the countdown, and the running timer also continues from 100.
                    BtnRechazar.setOnClickListener(view -> {
                        nTimerServics = 100;
                        rechazarBasePublicServices(mBasePublicServices.getId());
                    });

                    LlAceptarServicio.setVisibility(View.VISIBLE);
                }
            } catch (Exception ex) {
                Crashlytics.logException(ex);
            }
        }
    }

    /**
     * Walks the list and removes the first row whose Id differs from the upper-cased argument. It
     * then deletes that row from the table only if it is still LANZADO. The loop breaks right
     * after the removal, so the for-each does not continue over the changed list. The adapter is
     * neither notified nor reloaded.
     */
    public void clearBasePublicServices(final String Id) {

        long Records = 0;
        try {
            db = mBaseDatos.getReadableDatabase();

            for (BasePublicServices mBasePublicServices : mListBasePublicServices) {

                if (!mBasePublicServices.getId().equals(Id.toUpperCase())) {

                    mListBasePublicServices.remove(mBasePublicServices);
                    String[] args = new String[]{mBasePublicServices.getId(), StateService.LANZADO};
                    // Records holds the number of rows deleted. It is 0 when that row is no longer
                    // LANZADO, and stays 0 when the loop removes nothing.
                    Records = db.delete("BasePublicServices", "Id=? AND IsAsignado=?", args);
                    break;
                }
            }

            Log.w(Tag, "CLEAR S: " + Id.toUpperCase() + "R:" + String.valueOf(Records));
            if (db.isOpen())
                db.close();

        } catch (Exception ex) {
            Crashlytics.logException(ex);
            Log.e(Tag, ex.getMessage());
        }
    }

    /**
     * Deletes every row of the table, whatever its status, and then reloads. The finally block
     * notifies, so the list is redrawn even when the delete throws.
     */
    public void finBasePublicServices() {

        long Records;
        try {
            db = mBaseDatos.getWritableDatabase();
            Records = db.delete("BasePublicServices", null, null);

            Log.w(Tag, "FINALIZAR S: TODO " + " R:" + String.valueOf(Records));
            if (db.isOpen())
                db.close();

            getListServices();
        } catch (Exception ex) {

            Crashlytics.logException(ex);
            Log.e(Tag, ex.getMessage());
        } finally {
            notifyDataSetChanged();
        }
    }

    /**
     * Sets the row with this Id to CANCELADO, then reloads the list. Returns the number of rows
     * updated, or 0 when an exception is caught. The Id is upper-cased before it is matched.
     */
    public long cancelBasePublicServices(final String Id) {

        long Records;
        try {

            String[] whereArgs = new String[]{Id.toUpperCase()};
            db = mBaseDatos.getWritableDatabase();

            ContentValues registro = new ContentValues();
            registro.put("IsAsignado", StateService.CANCELADO);

            // Rows whose IsAsignado equals 2 keep their status and are not counted.
            Records = db.update("BasePublicServices", registro, "Id=? AND IsAsignado!=2", whereArgs);

            if (db.isOpen())
                db.close();
            getListServices();
            Log.w(Tag, "UPDATE S: " + Id.toUpperCase() + "R:" + String.valueOf(Records));
            return Records;
        } catch (Exception ex) {

            Crashlytics.logException(ex);
            Log.e(Tag, ex.getMessage());
        }
        return 0;
    }

    /**
     * Same as cancelBasePublicServices but stores RECHAZADO, with the same exclusion of IsAsignado
     * 2, the same reload and the same return of 0 on an exception.
     */
    public long rechazarBasePublicServices(final String Id) {

        long Records;
        try {

            String[] whereArgs = new String[]{Id.toUpperCase()};
            db = mBaseDatos.getWritableDatabase();

            ContentValues registro = new ContentValues();
            registro.put("IsAsignado", StateService.RECHAZADO);

            Records = db.update("BasePublicServices", registro, "Id=? AND IsAsignado!=2", whereArgs);

            if (db.isOpen())
                db.close();
            getListServices();
            Log.w(Tag, "UPDATE S: " + Id.toUpperCase() + "R:" + String.valueOf(Records));
            return Records;
        } catch (Exception ex) {

            Crashlytics.logException(ex);
            Log.e(Tag, ex.getMessage());
        }
        return 0;
    }

    /**
     * Stores POSTULADO for the Id with no status condition, so it overwrites any status. Unlike
     * cancel and reject, it does not reload the list. The in-memory row keeps its old status
     * unless the caller changed it, as the automatic path does.
     */
    public long postularBasePublicServices(final String Id) {

        long Records;
        try {

            String[] whereArgs = new String[]{Id.toUpperCase()};
            db = mBaseDatos.getWritableDatabase();

            ContentValues registro = new ContentValues();
            registro.put("IsAsignado", StateService.POSTULADO);

            Records = db.update("BasePublicServices", registro, "Id=?", whereArgs);
            if (db.isOpen()) {
                db.close();
            }
            Log.w(Tag, "UPDATE S: " + Id.toUpperCase() + "R:" + String.valueOf(Records));
            return Records;

        } catch (Exception ex) {
            Crashlytics.logException(ex);
            Log.e(Tag, ex.getMessage());
        }
        return 0;
    }

    /**
     * Writes any given status string for the Id, with the same unconditional match as
     * postularBasePublicServices, then reloads the list. Returns the number of rows updated, or 0
     * when an exception is caught.
     */
    public long updateBasePublicServices(final String Id, final String IsAsignado) {

        long Records;
        try {

            String[] whereArgs = new String[]{Id.toUpperCase()};
            db = mBaseDatos.getWritableDatabase();

            ContentValues registro = new ContentValues();
            registro.put("IsAsignado", IsAsignado);

            Records = db.update("BasePublicServices", registro, "Id=?", whereArgs);
            if (db.isOpen()) {
                db.close();
            }

            getListServices();

            Log.w(Tag, "UPDATE S: " + Id.toUpperCase() + "R:" + String.valueOf(Records));
            return Records;
        } catch (Exception ex) {

            Crashlytics.logException(ex);
            Log.e(Tag, ex.getMessage());
        }
        return 0;
    }

    //Recibimos una lista de servicios disponible
    public void getListServices() {

        try {

            // Starts from a fresh empty list, so if opening the database or the query throws, the
            // adapter shows no rows. The finally block redraws the list in either case.
            mListBasePublicServices = new ArrayList<>();

            // Every column read below through getColumnIndex is listed here. _id is fetched for
            // ordering but is not copied into the entity.
            String[] camposServices = new String[]{
                    "_id",
                    "Id",
                    "IdCarrera",
                    "Address",
                    "Codigo",
                    "DateCreate",
                    "Distance",
                    "EndAddress",
                    "EndLatitud",
                    "EndLongitud",
                    "IdDriver",
                    "IdOperator",
                    "NameOperator",
                    "IdUserApp",
                    "Latitud",
                    "Longitud",
                    "Zona",
                    "Msg",
                    "Symbol",
                    "UrlImg",
                    "Ranking",
                    "Tip",
                    "Typ",
                    "Tys",
                    "Tct",
                    "Tiempo",
                    "Numero",
                    "Referen",
                    "Name",
                    "Tarifa",
                    "IsAsignado",
                    "Detail",
            };

            // Only these four statuses are loaded. Rows with any other status stay in the table
            // but are not shown.
            String[] whereArgsStatus = new String[]{StateService.LANZADO, StateService.POSTULADO, StateService.TOMADO, StateService.FINALIZAR};
            db = mBaseDatos.getReadableDatabase();
            // Ordered by _id, so position 0 is the loaded row with the lowest _id. That is the
            // only card with buttons and the countdown.
            Cursor cursor = db.query("BasePublicServices", camposServices, "IsAsignado=? OR IsAsignado=? OR IsAsignado=? OR IsAsignado=? ", whereArgsStatus, null, null, "_id");

            while (cursor.moveToNext()) {

                // A row that throws while being read is skipped without logging, and the remaining
                // rows still load.
                try {
                    BasePublicServices mBasePublicServices = new BasePublicServices();

                    mBasePublicServices.setId(cursor.getString(cursor.getColumnIndex("Id")));
                    mBasePublicServices.setCodigo(cursor.getString(cursor.getColumnIndex("Codigo")));
                    mBasePublicServices.setDateCreate(cursor.getString(cursor.getColumnIndex("DateCreate")));
                    mBasePublicServices.setDistance(cursor.getString(cursor.getColumnIndex("Distance")));
                    mBasePublicServices.setEndAddress(cursor.getString(cursor.getColumnIndex("EndAddress")));
                    mBasePublicServices.setEndLatitud(cursor.getDouble(cursor.getColumnIndex("EndLatitud")));
                    mBasePublicServices.setEndLongitud(cursor.getDouble(cursor.getColumnIndex("EndLongitud")));
                    mBasePublicServices.setAddress(cursor.getString(cursor.getColumnIndex("Address")));
                    mBasePublicServices.setIdDriver(cursor.getString(cursor.getColumnIndex("IdDriver")));
                    mBasePublicServices.setIdOperator(cursor.getString(cursor.getColumnIndex("IdOperator")));
                    mBasePublicServices.setNameOperator(cursor.getString(cursor.getColumnIndex("NameOperator")));
                    mBasePublicServices.setIdUserApp(cursor.getString(cursor.getColumnIndex("IdUserApp")));
                    mBasePublicServices.setLatitud(cursor.getDouble(cursor.getColumnIndex("Latitud")));
                    mBasePublicServices.setLongitud(cursor.getDouble(cursor.getColumnIndex("Longitud")));
                    mBasePublicServices.setIdCarrera(cursor.getString(cursor.getColumnIndex("IdCarrera")));
                    mBasePublicServices.setMsg(cursor.getString(cursor.getColumnIndex("Msg")));
                    mBasePublicServices.setName(cursor.getString(cursor.getColumnIndex("Name")));
                    mBasePublicServices.setNumero(cursor.getString(cursor.getColumnIndex("Numero")));
                    mBasePublicServices.setRanking(cursor.getInt(cursor.getColumnIndex("Ranking")));
                    mBasePublicServices.setReferen(cursor.getString(cursor.getColumnIndex("Referen")));
                    mBasePublicServices.setTarifa(cursor.getString(cursor.getColumnIndex("Tarifa")));
                    mBasePublicServices.setTiempo(cursor.getString(cursor.getColumnIndex("Tiempo")));
                    mBasePublicServices.setTct(cursor.getInt(cursor.getColumnIndex("Tct")));
                    mBasePublicServices.setTip(cursor.getString(cursor.getColumnIndex("Tip")));
                    mBasePublicServices.setTyp(cursor.getInt(cursor.getColumnIndex("Typ")));
                    mBasePublicServices.setTys(cursor.getInt(cursor.getColumnIndex("Tys")));
                    mBasePublicServices.setUrlImg(cursor.getString(cursor.getColumnIndex("UrlImg")));
                    mBasePublicServices.setZona(cursor.getString(cursor.getColumnIndex("Zona")));
                    mBasePublicServices.setSymbol(cursor.getString(cursor.getColumnIndex("Symbol")));
                    // IsAsignado is read as an int, which is why getItemViewType and the holders
                    // parse StateService strings before comparing.
                    mBasePublicServices.setIsAsignado(cursor.getInt(cursor.getColumnIndex("IsAsignado")));
                    mBasePublicServices.setDetail(cursor.getString(cursor.getColumnIndex("Detail")));
                    mListBasePublicServices.add(mBasePublicServices);
                } catch (Exception ex) { }
            }

            // The cursor is closed before the database handle that produced it.
            cursor.close();
            if (db.isOpen())
                db.close();
        } catch (Exception ex) {

            Log.e(Tag, ex.getMessage());
        } finally {
            notifyDataSetChanged();
        }
    }

    /**
     * Cancels the timer and resets both the counter and the bar to 100. 100 is a value that
     * startTimerAlertServics accepts for a restart.
     */
    public void stopTimerAlertServics(final ProgressBar ProBarServices) {
        if (TimerServics != null) {
            TimerServics.cancel();
            TimerServics = null;
        }
        nTimerServics = 100;
        ProBarServices.setProgress(nTimerServics);
    }

    /**
     * Refuses to start while a countdown is part way through: it returns for values from 1 to 99,
     * and proceeds for 100, 0 or negative values. The Timer fires at once and then every 1000 ms.
     * Each tick posts to handler, so the ProgressBar and the counter are changed only on that
     * thread.
     */
    public void startTimerAlertServics(final ProgressBar ProBarServices, final BasePublicServices mBasePublicServices) {

        if ((nTimerServics > 0) && (nTimerServics != 100)) {
            return;
        }
        if (TimerServics != null) {
            TimerServics.cancel();
            TimerServics = null;
        }

        // Starting at 100 and losing 5 per tick, the bar shows 100 at the first tick and 0 at the
        // twenty-first, about 20 seconds later.
        nTimerServics = 100;
        ProBarServices.setProgress(nTimerServics);
        TimerServics = new Timer();
        TimerServics.schedule(new TimerTask() {
            @Override
            public void run() {
                // Countdown runs on the main thread; when it reaches zero the service is cancelled
                handler.post(() -> {
                    try {
                        ProBarServices.setProgress(nTimerServics);
                        // At zero the offer is cancelled in the table, which also reloads the
                        // list, and the timer is stopped. The counter is then set to 0, and the
                        // finally block turns it into -5, a value that lets the next start
                        // proceed.
                        if (nTimerServics <= 0) {
                            ProBarServices.setProgress(100);

                            cancelBasePublicServices(mBasePublicServices.getId());
                            stopTimerAlertServics(ProBarServices);
                            nTimerServics = 0;
                        }
                    } catch (Exception ex) {
                        // An exception in any tick is reported to Crashlytics and stops the
                        // countdown.
                        Crashlytics.logException(ex);

                        stopTimerAlertServics(ProBarServices);
                    } finally {
                        // Runs after every tick, including the last one, so each tick first shows
                        // the current value and then lowers it by 5.
                        nTimerServics -= 5;
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * Callbacks the host implements for the card buttons. Each one receives the row object as
     * loaded by getListServices.
     */
    public interface OnItemServicesClickListener {
        /**
         * Fired when an offer is applied for, by tap or automatically. The table already holds
         * POSTULADO for the row by then.
         */
        void onItemServicesClick(BasePublicServices mBasePublicServices);

        /**
         * Fired by the in-progress button while the row is TOMADO.
         */
        void onItemCodigoServicesClick(BasePublicServices mBasePublicServices);

        /**
         * Fired only by the message button on the regular in-progress taxi card.
         */
        void onItemMsgServicesClick(BasePublicServices mBasePublicServices);

        /**
         * IsTaxiM is true from the taximeter card and false from the regular in-progress taxi
         * card.
         */
        void onItemNavServicesClick(BasePublicServices mBasePublicServices, boolean IsTaxiM);

        /**
         * Fired by the same in-progress button when the row is not TOMADO at tap time.
         */
        void onItemFinServicesClick(BasePublicServices mBasePublicServices);

        /**
         * Fired by the cancel button on both in-progress taxi cards. The adapter itself writes
         * nothing to the table here.
         */
        void onItemCancelServicesClick(BasePublicServices mBasePublicServices);
    }

    /**
     * Listener for the taximeter card. Its finish button uses onItemFinServicesTBClick.
     */
    public interface OnItemServicesTBClickListener {
        void onItemInteServicesTBClick(BasePublicServices mBasePublicServices);
        void onItemFinServicesTBClick(BasePublicServices mBasePublicServices);
    }
}

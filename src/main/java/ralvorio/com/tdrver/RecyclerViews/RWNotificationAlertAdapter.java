/*
 * Backs a RecyclerView with notifications read from the SQLite table BaseNotificationTable through
 * BaseNotificationDatos, held in the in-memory list mListNotificatios. The list starts empty, so
 * nothing is shown until getListNotification replaces it with every stored row. Each row's Type
 * picks a view type, and the view type picks one of three holder classes. Tapping a row's accept
 * button calls deleteNotification, which removes the item from the list and its rows from the
 * table. Both load and delete open the database into the shared db field and close it when they
 * succeed.
 */
package ralvorio.com.tdrver.RecyclerViews;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

import ralvorio.com.tdrver.Bds.BaseNotificationDatos;
import ralvorio.com.tdrver.Entitys.Notificatios;
import ralvorio.com.tdrver.R;
import ralvorio.com.tdrver.Utils.LoadImgAsync;

/**
 * Lists stored notifications from BaseNotificationTable, choosing a layout by each notification's
 * Type (0 basic, 1 image, 2 image with link; any other Type is shown as basic).
 */
public class RWNotificationAlertAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The tag is built from RWServicesAlertAdapter's class name, so this adapter's log lines
     * appear under that name.
     */
    private final String Tag = RWServicesAlertAdapter.class.getName();
    /**
     * View-type ids returned by getItemViewType: _A uses the holder that passes Content to
     * LoadImgAsync, and _I uses the holder that parses Content as JSON; those two share the layout
     * view_notification_i.
     */
    private final static int VIEW_TYPE_NOTIFICATION = 0;
    private final static int VIEW_TYPE_NOTIFICATION_A = 1;
    private final static int VIEW_TYPE_NOTIFICATION_I = 2;
    /**
     * Adapter positions index into this list; getListNotification replaces it wholesale and
     * deleteNotification removes single items from it.
     */
    private List<Notificatios> mListNotificatios;
    private final Context mContext;
    /**
     * Only a helper is held here; each load or delete opens its own database handle into db.
     */
    private BaseNotificationDatos mBaseNotificationDatos;
    private SQLiteDatabase db;

    private SimpleDateFormat formatter;

    /**
     * The list is empty here, so getItemCount returns 0 until getListNotification is called.
     */
    public RWNotificationAlertAdapter(Context context) {
        mContext = context;
        mListNotificatios = new ArrayList<Notificatios>();
        mBaseNotificationDatos = new BaseNotificationDatos(mContext);
    }

    @Override
    public int getItemViewType(int position) {
        Notificatios nt = mListNotificatios.get(position);
        // For example, Type 2 gives VIEW_TYPE_NOTIFICATION_I, which onCreateViewHolder turns into
        // an ImagenINotificacionHolder, and Type 7 falls to the basic view type.
        switch (nt.getType()) {

            case 0:
                return VIEW_TYPE_NOTIFICATION;
            case 1:
                return VIEW_TYPE_NOTIFICATION_A;
            case 2:
                return VIEW_TYPE_NOTIFICATION_I;

            default: return  VIEW_TYPE_NOTIFICATION;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == VIEW_TYPE_NOTIFICATION){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_notification_basica, parent, false);
            return new BasicNotificacionHolder(view);
        }else if(viewType == VIEW_TYPE_NOTIFICATION_A){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_notification_i, parent, false);
            return new ImagenNotificacionHolder(view);
        }else if(viewType == VIEW_TYPE_NOTIFICATION_I){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_notification_i, parent, false);
            return new ImagenINotificacionHolder(view);
        }else{
            // getItemViewType returns only the three ids handled above, so this branch is not
            // reached through it.
            return null;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Matches the null that onCreateViewHolder can return, so binding skips such a holder.
        if(holder == null){
            return;
        }
        Notificatios nt = mListNotificatios.get(position);

        // Each cast matches because onCreateViewHolder built the holder class that belongs to that
        // view-type id.
        switch (holder.getItemViewType()){
            case VIEW_TYPE_NOTIFICATION:
                ((BasicNotificacionHolder) holder).bind(mContext, position, nt);
                break;
            case VIEW_TYPE_NOTIFICATION_A:
                ((ImagenNotificacionHolder) holder).bind(mContext, position, nt);
                break;
            case VIEW_TYPE_NOTIFICATION_I:
                ((ImagenINotificacionHolder) holder).bind(mContext, position, nt);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mListNotificatios.size();
    }

    /*  OBTENER TODAS LAS NOTIFICACIONES  */
    public void getListNotification() {
        // Reads every row of the table into a fresh list and maps the Id, Name, Content and Type
        // columns onto a new Notificatios for each row.
        String[] whereArgs = null;
        try {
            formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

            // The list is replaced before the query runs, so if the query fails the view shows an
            // empty or partial list.
            mListNotificatios = new ArrayList<Notificatios>();
            String[] projection = {"_id","Id",
                    "Message","Name",
                    "Type", "Content",
                    "DateCreate"};

            // Rows are returned by _id descending; for example, a row with _id 7 comes before one
            // with _id 3.
            String orderBy = "_id" + " DESC";

            db = mBaseNotificationDatos.getReadableDatabase();
            // With no selection the query returns every row of the table.
            Cursor cursor = db.query("BaseNotificationTable",projection,null,whereArgs,null,null,orderBy);
            while(cursor.moveToNext()){
                // A row that throws while being read is skipped without logging, and the loop goes
                // on with the remaining rows.
                try{
                    Notificatios nt  = new Notificatios();

                    nt.setId(cursor.getString(cursor.getColumnIndex("Id")));
                    nt.setName(cursor.getString(cursor.getColumnIndex("Name")));
                    nt.setDateCreate(Calendar.getInstance().getTime());
                    nt.setContent(cursor.getString(cursor.getColumnIndex("Content")));
                    nt.setType(cursor.getInt(cursor.getColumnIndex("Type")));

                    mListNotificatios.add(nt);
                }catch (Exception ex){

                }
            }
            cursor.close();
            db.close();
        } catch (Exception ex) {
            Log.e(Tag,ex.getMessage());
        }finally {
            // This runs in finally, so the view is refreshed with whatever the list holds even
            // when the load fails.
            notifyDataSetChanged();
        }
    }



    /* Eliminar NOTIFICACION */
    public void deleteNotification(String id,int posicion){
        // Removes the first list item whose Id matches, deletes the table rows with that Id, and
        // tells the view about the removal at posicion.
        int resultado = 0;
        try{
            db = mBaseNotificationDatos.getWritableDatabase();
            for(Notificatios n : mListNotificatios){
                // Items are compared with id upper-cased, so a list Id of "AB12" matches an id of
                // "ab12"; if nothing matches, both list and table stay as they were and resultado
                // stays 0.
                if(!n.getId().equals(id.toUpperCase())){continue;}
                mListNotificatios.remove(n);
                String selection = "Id" + "=? ";
                String[] selectionArgs = {id};
                // delete returns the number of rows it removed, and that count is logged below.
                resultado = db.delete("BaseNotificationTable" , selection,selectionArgs);
                // notifyItemRemoved animates the removal at posicion; the notifyItemChanged that
                // follows rebinds whichever row now sits in that slot.
                notifyItemRemoved(posicion);
                notifyItemChanged(posicion);
                // The break is required: continuing the for-each over the ArrayList after remove
                // would throw ConcurrentModificationException.
                break;
            }
            Log.w(Tag,"ELIMINAR NS: " + id.toUpperCase() + "NR:" + resultado);
            db.close();
        }catch (Exception ex){
            // Any failure during the delete is sent to Crashlytics and logged, and it is not
            // rethrown to the click handler.
            Crashlytics.logException(ex);
            Log.e(Tag,ex.getMessage());
        }
    }

    /**
     * Basic row: shows the notification's Name and Content as text, with an accept button that
     * deletes it.
     */
    private class BasicNotificacionHolder extends RecyclerView.ViewHolder{
        private final TextView TxtInfo;
        private final TextView TxtEmpresa;
        private final Button BtnAceptar;

        public BasicNotificacionHolder(View holder) {
            super(holder);

            TxtInfo = (TextView) holder.findViewById(R.id.TxtInfo);
            TxtEmpresa = (TextView) holder.findViewById(R.id.TxtEmpresa);
            BtnAceptar = (Button) holder.findViewById(R.id.BtnAceptar);
        }

        /**
         * The listener is set again on every bind, so a recycled row deletes the notification it
         * currently shows.
         */
        void bind(Context ctx, int position, Notificatios nt){
            try{
                TxtEmpresa.setText(nt.getName());
                TxtInfo.setText(nt.getContent());

                /* Click BtnAceptar */
                BtnAceptar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at tap time: the one captured at bind time can be
                        // stale after earlier removals.
                        deleteNotification(nt.getId(),getAdapterPosition());
                    }
                });
            }catch (Exception ex){
                Crashlytics.logException(ex);
            }
        }
    }


    /**
     * Image row: shows the Name and hands Content to LoadImgAsync together with ImgView; the
     * accept button deletes the notification.
     */
    private class ImagenNotificacionHolder extends RecyclerView.ViewHolder {

        private final ImageView ImgView;
        private final TextView TxtEmpresa;
        private final Button BtnAceptar;

        public ImagenNotificacionHolder(View holder) {
            super(holder);

            ImgView = (ImageView) holder.findViewById(R.id.ImgView);
            TxtEmpresa = (TextView) holder.findViewById(R.id.TxtEmpresa);
            BtnAceptar = (Button) holder.findViewById(R.id.BtnAceptar);
        }

        void bind(Context ctx, final int position, final Notificatios nt) {
            try {
                TxtEmpresa.setText(nt.getName());

                // A new loader is started on every bind, with the ImageView of the row being
                // bound.
                LoadImgAsync img = new LoadImgAsync(ImgView);
                img.execute(nt.getContent());


                /* Click BtnAceptar */
                BtnAceptar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteNotification(nt.getId(),getAdapterPosition());
                    }
                });

            } catch (Exception ex) {
                Crashlytics.logException(ex);
            }
        }
    }


    /**
     * Link row: the image comes from the JSON in Content, and tapping the image opens the Link.
     */
    private class ImagenINotificacionHolder extends RecyclerView.ViewHolder {

        private final ImageView ImgView;
        private final TextView TxtEmpresa;
        private final Button BtnAceptar;

        public ImagenINotificacionHolder(View holder) {
            super(holder);

            ImgView = (ImageView) holder.findViewById(R.id.ImgView);
            TxtEmpresa = (TextView) holder.findViewById(R.id.TxtEmpresa);
            BtnAceptar = (Button) holder.findViewById(R.id.BtnAceptar);
        }

        /**
         * Type 2: Content is JSON with "Link" and "UrlImg"; if parsing fails the exception is
         * logged and the row keeps only its name and its accept button.
         */
        void bind(final Context ctx, final int position, final Notificatios nt) {
            try {
                TxtEmpresa.setText(nt.getName());

                /* Click BtnAceptar */
                BtnAceptar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteNotification(nt.getId(),getAdapterPosition());
                    }
                });

                // Parsing happens after the accept listener is set, so Content that is not valid
                // JSON, or that lacks Link or UrlImg, still leaves a working accept button.
                JSONObject jObj = new JSONObject(nt.getContent());
                // getString throws when the key is missing, which jumps to the catch below; Link
                // is final because the click listener captures it.
                final String Link = jObj.getString("Link");
                LoadImgAsync img = new LoadImgAsync(ImgView);
                img.execute(jObj.getString("UrlImg"));

                /* Click Link */
                ImgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_VIEW with the parsed Link lets the system choose an app to open
                        // it, and ctx is the adapter's context.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Link));
                        ctx.startActivity(browserIntent);
                    }
                });
            } catch (Exception ex) {
                Crashlytics.logException(ex);
                // A recycled row drops the image and the link of the notification it showed before.
                ImgView.setImageDrawable(null);
                ImgView.setOnClickListener(null);
            }
        }
    }

}

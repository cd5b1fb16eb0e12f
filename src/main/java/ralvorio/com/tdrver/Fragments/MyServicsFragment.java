/*
 * Service-line menu: the taxi and assistance buttons each store a service index in the shared
 * App.d and replace the content area with ValidarFragment. The transaction is added to the back
 * stack, so Back returns to this menu. The other buttons are looked up but receive no click
 * listeners.
 */
package ralvorio.com.tdrver.Fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import ralvorio.com.tdrver.Library;
import ralvorio.com.tdrver.R;

public class MyServicsFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private Button BtnTaxi, BtnAsistencia,BtnGrua,BtnDomicilios,BtnAmbulancia,BtnTheFortune;
    private Library App;

    public static MyServicsFragment newInstance(String param1, String param2) {
        MyServicsFragment fragment = new MyServicsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public MyServicsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // The fragment is attached when onCreate runs, so getActivity returns the host here.
        App = (Library) getActivity().getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_servics, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        getActivity().setTitle("LINEA DE SERVICIO");
        BtnTaxi = (Button) view.findViewById(R.id.BtnTaxi);
        BtnGrua = (Button) view.findViewById(R.id.BtnGrua);
        BtnAmbulancia = (Button) view.findViewById(R.id.BtnAmbulancia);
        BtnDomicilios = (Button) view.findViewById(R.id.BtnDomicilios);
        BtnAsistencia = (Button) view.findViewById(R.id.BtnAsistencia);
        BtnTheFortune = (Button) view.findViewById(R.id.BtnTheFortune);

        // Null checks let a layout variant leave out a button without crashing.
        if (BtnTaxi!=null) {
            BtnTaxi.setOnClickListener(v -> {
                // The index is stored before ValidarFragment is created, so it is already set when
                // that screen starts; taxi stores 0 and assistance stores 2.
                App.d.SetMyServics(0);
                Fragment fragment = ValidarFragment.newInstance();
                // The back-stack entry is named MyServicsFragment, which popBackStack can target
                // by name.
                getFragmentManager().beginTransaction().replace(R.id.Contentfragment, fragment).addToBackStack("MyServicsFragment").commit();
            });
        }

        if (BtnAsistencia!=null) {
            BtnAsistencia.setOnClickListener(v -> {
                App.d.SetMyServics(2);
                Fragment fragment = ValidarFragment.newInstance();
                getFragmentManager().beginTransaction().replace(R.id.Contentfragment, fragment).addToBackStack("MyServicsFragment").commit();
            });
        }
        super.onViewCreated(view, savedInstanceState);
    }
}

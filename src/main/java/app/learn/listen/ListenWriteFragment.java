package app.learn.listen;

import androidx.fragment.app.Fragment;

public class ListenWriteFragment extends Fragment {
}

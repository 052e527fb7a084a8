package androidx.databinding;

import android.view.View;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.databinding.SocialPostPhotoFragmentBinding;

/**
 * The app's data-binding mapper (the class DataBindingUtil instantiates): the layout id of each
 * data-binding layout to its hand-written binding class.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        switch (layoutId) {
            case R.layout.social_post_photo_fragment:
                return new SocialPostPhotoFragmentBinding(component, view);
            default:
                return null;
        }
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return null;
    }
}

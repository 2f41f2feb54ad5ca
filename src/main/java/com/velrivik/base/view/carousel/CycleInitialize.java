/*
 * Builds a carousel's image views from a list of image entries and hands them, with fixed
 * settings, to a CycleViewPager. The constructor stores the context, the entries, the pager and
 * the indicator flag. initialize then rebuilds the view list from each entry's image path or
 * resource id and configures the pager. When cycling is wanted, the last entry's image goes before
 * the first and the first entry's after the last, so there are two more views than entries.
 */
package com.velrivik.base.view.carousel;

import android.content.Context;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**init CycleViewPager
 */
public class CycleInitialize {

    private Context context;
    private CycleViewPager cycleViewPager;
    private List<ImageInformation> imageInformationAboutShow = new ArrayList<>();
    private List<ImageView> allImages = new ArrayList<>();
    private boolean showIndicator = true;

    public CycleInitialize(Context context, List<ImageInformation> imageInformationAboutShow, CycleViewPager cycleViewPager, boolean showIndicator) {
        this.context = context;
        this.imageInformationAboutShow = imageInformationAboutShow;
        this.cycleViewPager = cycleViewPager;
        this.showIndicator = showIndicator;
    }

    public void initialize(boolean isInternetPic, boolean needCycle) {

        // Clearing first lets initialize run again without keeping views from an earlier call.
        allImages.clear();
        int imageInformationListSize = imageInformationAboutShow.size();
        // With no entries nothing is built and the pager is left unconfigured.
        if (imageInformationListSize <= 0){
            return;
        } else if (isInternetPic) {

            // For entries A, B, C with needCycle, the list becomes C, A, B, C, A: five views for
            // three entries.
            if (needCycle) {//show the last picture at head
                String url = imageInformationAboutShow.get(imageInformationListSize - 1).getImagePath();
                allImages.add(ImageViewFactory.getImageView(context, url));
            }
            for (int i = 0; i < imageInformationListSize; i++) {
                String url = imageInformationAboutShow.get(i).getImagePath();
                allImages.add(ImageViewFactory.getImageView(context, url));
            }
            if (needCycle) {//show the first picture at tail
                String url = imageInformationAboutShow.get(0).getImagePath();
                allImages.add(ImageViewFactory.getImageView(context, url));
            }

        } else {
            // This branch uses the same padding as the branch above, but builds each view from the
            // entry's resource id instead of its path.
            if (needCycle) {
                allImages.add(ImageViewFactory.getImageView(context, imageInformationAboutShow.get(imageInformationListSize - 1).getResId()));
            }
            for (int i = 0; i < imageInformationListSize; i++) {
                allImages.add(ImageViewFactory.getImageView(context, imageInformationAboutShow.get(i).getResId()));
            }
            if (needCycle) {
                allImages.add(ImageViewFactory.getImageView(context, imageInformationAboutShow.get(0).getResId()));
            }
        }
        cycleViewPager.setTime(3000);
        cycleViewPager.setWheel(true);
        cycleViewPager.setCycle(needCycle);
        cycleViewPager.setShowIndicator(showIndicator);
        cycleViewPager.setIndicatorCenter();
        // The padded view list is passed with the unpadded entry list, so the two lists differ in
        // length by two when cycling.
        cycleViewPager.setData(allImages, imageInformationAboutShow, 0);

    }
}

/*
 * Hosts the creation pages in a ViewPager with tabs, in this order: text, link, telephone and
 * card. The text page is also kept in textFragment, so setTextContent can switch to page 0 and
 * fill it. The root view is inflated once and kept. Page titles come from getPageTitle by index,
 * so the order of the addFragment calls must match its switch.
 */
package alranix.app.create;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import alranix.app.adapter.FragmentListPagerAdapter;
import alranix.app.qrgen.R;

public class HomeFragment extends Fragment {

    private HomePagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private TextFragment textFragment;
    private View rootView;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    private void initViews() {
        // The child fragment manager is used because the pages are fragments nested inside this
        // one.
        pagerAdapter = new HomePagerAdapter(getChildFragmentManager());
        // Only this first page is kept in a field, for setTextContent.
        textFragment = TextFragment.newInstance(OnContentCreatedListener.ContentType.TEXT);
        pagerAdapter.addFragment(textFragment);
        pagerAdapter.addFragment(TextFragment.newInstance(OnContentCreatedListener.ContentType.LINK));
        pagerAdapter.addFragment(TextFragment.newInstance(OnContentCreatedListener.ContentType.TEL));
        // The card page is given the CART value of ContentType.
        pagerAdapter.addFragment(CardFragment.newInstance(OnContentCreatedListener.ContentType.CART));

        viewPager = (ViewPager) rootView.findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // consumes the touch only while the current index equals the page count
                return viewPager.getCurrentItem() == pagerAdapter.getCount();
            }
        });

        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        tabLayout.setTabTextColors(Color.parseColor("#808080"), Color.parseColor("#ff4444"));
        // setupWithViewPager creates one tab per adapter page and takes each label from
        // getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            // Inflated with a null parent, so layout parameters on the layout's root element are
            // not applied.
            rootView = inflater.inflate(R.layout.fragment_home, null);
            initViews();
        }
        return rootView;
    }

    /**
     * initViews must have run, since viewPager is read without a check. content must not be null,
     * since its length is read. textFragment.contentEdit is set only once that page's view has
     * been created.
     */
    public void setTextContent(String content) {
        viewPager.setCurrentItem(0);
        if (textFragment != null) {
            textFragment.contentEdit.setText(content);
            // Puts the cursor after the last character, for example at 5 for "hello".
            textFragment.contentEdit.setSelection(content.length());
        }
    }

    public class HomePagerAdapter extends FragmentListPagerAdapter {

        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = null;
            // Any position above 3 leaves title null, so a fifth page would have a tab with no
            // text.
            switch (position) {
                case 0:
                    title = HomeFragment.this.getString(R.string.title_text);
                    break;
                case 1:
                    title = HomeFragment.this.getString(R.string.title_link);
                    break;
                case 2:
                    title = HomeFragment.this.getString(R.string.title_tel);
                    break;
                case 3:
                    title = HomeFragment.this.getString(R.string.title_card);
                    break;
            }
            return title;
        }
    }

    public interface OnContentCreatedListener {

        /**
         * The pages store these values with putSerializable, which works because every Java enum
         * is Serializable.
         */
        enum ContentType {
            TEXT, LINK, TEL, CART
        }

        /**
         * Gets the text a page built and the label that page set, such as "QR_Tel_" from the
         * telephone page or "QR_Card_" from the card page.
         */
        void onContentCreated(String content, String prefix);
    }
}

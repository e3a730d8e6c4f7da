package mirario;

import androidx.viewpager.widget.PagerAdapter;

/**
 * 引导页的滑动适配器基类
 */
public abstract class gi extends PagerAdapter {
}

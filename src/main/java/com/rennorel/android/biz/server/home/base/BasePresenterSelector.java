/*
 * Chooses a row presenter by the item's class and, for a ListRow, by the presenter class of its
 * first card. Both lookups walk up superclasses, and when no card class matches it falls back to
 * the first presenter registered for the row type. getPresenters lists each registered presenter
 * once, in order of registration.
 */
package com.rennorel.android.biz.server.home.base;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 按行的类型（以及行内卡片 Presenter 的类型）选择行 Presenter
 */
public class BasePresenterSelector extends PresenterSelector {

    // key:行的类型 value:(卡片Presenter类型 -> 行Presenter)
    private final Map<Class<?>, Map<Class<?>, Presenter>> mClassMap = new HashMap<>();
    private final List<Presenter> mPresenters = new ArrayList<>();

    public void addClassPresenter(Class<?> cls, Presenter presenter, Class<?> childType) {
        Map<Class<?>, Presenter> map = mClassMap.get(cls);
        if (map == null) {
            // Insertion order is kept so the fallback returns the first presenter registered for
            // this row type.
            map = new LinkedHashMap<>();
            mClassMap.put(cls, map);
        }
        // Registering the same card type again replaces its presenter.
        map.put(childType, presenter);
        if (!mPresenters.contains(presenter)) {
            mPresenters.add(presenter);
        }
    }

    @Override
    public Presenter getPresenter(Object item) {
        Map<Class<?>, Presenter> map = null;
        Class<?> cls = item.getClass();
        // The nearest class with any mapping wins; for example, a subclass of ListRow uses the
        // ListRow map.
        while (cls != null && map == null) {
            map = mClassMap.get(cls);
            cls = cls.getSuperclass();
        }
        // An item class with no mapping throws instead of returning null.
        if (map == null || map.isEmpty()) {
            throw new RuntimeException("No presenter for " + item.getClass());
        }
        if (item instanceof ListRow) {
            ObjectAdapter adapter = ((ListRow) item).getAdapter();
            if (adapter != null && adapter.size() > 0) {
                // Only the first item is checked, so a row that mixes card types is matched by its
                // first card's presenter.
                Presenter childPresenter = adapter.getPresenter(adapter.get(0));
                if (childPresenter != null) {
                    Class<?> childCls = childPresenter.getClass();
                    while (childCls != null) {
                        Presenter presenter = map.get(childCls);
                        if (presenter != null) {
                            return presenter;
                        }
                        childCls = childCls.getSuperclass();
                    }
                }
            }
        }
        // Rows with no adapter, empty rows and unmatched card presenters all fall back to the
        // first registered entry.
        return map.values().iterator().next();
    }

    @Override
    public Presenter[] getPresenters() {
        return mPresenters.toArray(new Presenter[0]);
    }
}

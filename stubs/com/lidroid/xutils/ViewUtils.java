// Stand-in for xUtils 2's ViewUtils (not served by any registry): sets @ViewInject fields and wires @OnClick methods by reflection.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

    /**
     * Looks up the views of the activity's own classes, from its class up to the first android.*
     * superclass: each @ViewInject field gets findViewById(id), each @OnClick method becomes the
     * click listener of its views (ids with no view in the layout are skipped).
     */
    public static void inject(final Activity activity) {
        // Call after setContentView: this stub reads no @ContentView, unlike xUtils, so before
        // that every field gets null.
        try {
            for (Class<?> c = activity.getClass(); !c.getName().startsWith("android."); c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    ViewInject inject = field.getAnnotation(ViewInject.class);
                    if (inject != null) {
                        field.setAccessible(true);
                        field.set(activity, activity.findViewById(inject.value()));
                    }
                }
                for (final Method method : c.getDeclaredMethods()) {
                    OnClick onClick = method.getAnnotation(OnClick.class);
                    if (onClick == null) {
                        continue;
                    }
                    method.setAccessible(true);
                    View.OnClickListener listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                method.invoke(activity, v);
                            } catch (IllegalAccessException e) {
                                throw new RuntimeException(e);
                            } catch (InvocationTargetException e) {
                                throw new RuntimeException(e.getCause());
                            }
                        }
                    };
                    for (int id : onClick.value()) {
                        View view = activity.findViewById(id);
                        if (view != null) {
                            view.setOnClickListener(listener);
                        }
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}

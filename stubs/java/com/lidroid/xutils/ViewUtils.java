// Stand-in for xUtils 2 (com.lidroid.xutils), not served by Maven Central: fills @ViewInject fields and wires @OnClick methods by reflection.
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
	 * For the activity's class and its superclasses below android.app.Activity: every @ViewInject
	 * field gets findViewById(value), every @OnClick(ids) method becomes the click listener of those views.
	 */
	public static void inject(Activity activity) {
		for (Class<?> c = activity.getClass(); c != null && c != Activity.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject vi = field.getAnnotation(ViewInject.class);
				if (vi == null)
					continue;
				try {
					field.setAccessible(true);
					field.set(activity, activity.findViewById(vi.value()));
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
			for (final Method method : c.getDeclaredMethods()) {
				OnClick oc = method.getAnnotation(OnClick.class);
				if (oc == null)
					continue;
				method.setAccessible(true);
				for (int id : oc.value()) {
					View view = activity.findViewById(id);
					if (view != null)
						view.setOnClickListener(new ClickInvoker(activity, method));
				}
			}
		}
	}

	private static class ClickInvoker implements View.OnClickListener {
		private final Object target;
		private final Method method;

		ClickInvoker(Object target, Method method) {
			this.target = target;
			this.method = method;
		}

		@Override
		public void onClick(View v) {
			try {
				method.invoke(target, v);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			} catch (InvocationTargetException e) {
				throw new RuntimeException(e.getCause());
			}
		}
	}
}

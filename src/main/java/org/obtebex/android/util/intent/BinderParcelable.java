/*
 * Wraps a Binder so it can travel as a Parcelable, for instance as an intent extra; writeToParcel
 * writes it as a strong binder and the parcel constructor, reached through CREATOR, reads it back
 * and casts it to the type parameter.
 */
package org.obtebex.android.util.intent;

import android.os.Binder;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A Parcelable that carries a Binder; within one process the same Binder object comes back.
 */
public class BinderParcelable<B extends Binder> implements Parcelable {

	private final B binder;

	public BinderParcelable(B binder) {
		this.binder = binder;
	}

	@SuppressWarnings("unchecked")
	public BinderParcelable(Parcel parcel) {
		this.binder = (B) parcel.readStrongBinder();
	}

	public B getBinder() {
		return binder;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeStrongBinder(binder);
	}

	public static final Parcelable.Creator<BinderParcelable<?>> CREATOR = new Parcelable.Creator<BinderParcelable<?>>() {
		public BinderParcelable<?> createFromParcel(Parcel parcel) {
			// The creator cannot know the caller's type parameter, so it builds with Binder, the
			// bound.
			return new BinderParcelable<Binder>(parcel);
		}

		public BinderParcelable<?>[] newArray(int size) {
			return new BinderParcelable<?>[size];
		}
	};
}

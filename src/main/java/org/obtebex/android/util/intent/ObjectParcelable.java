/*
 * Wraps an object in a fresh ObjectBinder and passes that binder to the BinderParcelable base, so
 * the object can be written to a Parcel. getObject unwraps the object again. CREATOR rebuilds
 * instances through the base class's Parcel constructor.
 */
package org.obtebex.android.util.intent;

import android.os.Parcel;
import android.os.Parcelable;

import org.obtebex.android.Objects;

class ObjectParcelable<T> extends BinderParcelable<ObjectBinder<T>> {

	public static final Parcelable.Creator<ObjectParcelable<Object>> CREATOR = new Parcelable.Creator<ObjectParcelable<Object>>() {

		public ObjectParcelable<Object> createFromParcel(Parcel source) {
			return new ObjectParcelable<Object>(source);
		}

		public ObjectParcelable<Object>[] newArray(int size) {
			// Java cannot create a generic array directly, so a raw array is made and then cast.
			return Objects.uncheckedCast(new ObjectParcelable[size]);
		}

	};

	public ObjectParcelable(T object) {
		super(new ObjectBinder<T>(object));
	}

	public ObjectParcelable(Parcel parcel) {
		super(parcel);
	}

	public T getObject() {
		return getBinder().getObject();
	}
}

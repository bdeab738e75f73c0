/*
 * Rebuilds a SignInConfiguration from a Parcel by reading header-tagged fields while the parcel
 * position is below end. It keeps a string and a GoogleSignInOptions value.
 */
package auth.signin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.SignInConfiguration;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class SignInConfigurationCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    int end = SafeParcelReader.J(parcel);
    String str = null;
    GoogleSignInOptions googleSignInOptions = null;
    while (parcel.dataPosition() < end) {
      int header = SafeParcelReader.B(parcel);
      // Value 2 selects the string and 5 the options, and any other value goes to
      // SafeParcelReader.I. A field that never appears stays null in the result.
      switch (SafeParcelReader.u(header)) {
        case 2:
          str = SafeParcelReader.o(parcel, header);
          break;
        case 5:
          googleSignInOptions = SafeParcelReader.n(parcel, header, GoogleSignInOptions.CREATOR);
          break;
        default:
          SafeParcelReader.I(parcel, header);
          break;
      }
    }
    SafeParcelReader.t(parcel, end);
    return new SignInConfiguration(str, googleSignInOptions);
  }

  @Override
  public final Object[] newArray(int i) {
    // Returns an array of length i with every slot null, as Parcelable.Creator requires.
    return new SignInConfiguration[i];
  }
}

// Stand-in for the Android SDK's preprocessed framework.aidl: the one framework type the billing
// interface below uses, so that Debian's aidl knows android.os.Bundle is a parcelable.
parcelable android.os.Bundle;

// The framework parcelable that the account service AIDL names (the SDK's framework.aidl is not on this machine).
package android.os;

parcelable Bundle;

// The framework parcelable that the service AIDL names (the SDK's framework.aidl is not on this machine).
package android.content;

parcelable Intent;

// Declares the framework's android.os.Bundle for the AIDL tool (IBillingService passes Bundles).
package android.os;

parcelable Bundle;

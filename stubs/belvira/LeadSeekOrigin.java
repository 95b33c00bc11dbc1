// Stand-in for the imaging toolkit's LeadSeekOrigin.
package belvira;

public enum LeadSeekOrigin {
	BEGIN, CURRENT, END
}

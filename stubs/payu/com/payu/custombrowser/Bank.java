// Stand-in for the PayU CheckoutPro SDK, which no registry here serves (see README).
package com.payu.custombrowser;

public class Bank {
}

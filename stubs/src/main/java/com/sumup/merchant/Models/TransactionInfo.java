// Stand-in for the SumUp merchant SDK's TransactionInfo (not served): payment; no transaction is ever made.
package com.sumup.merchant.Models;

public class TransactionInfo {
}

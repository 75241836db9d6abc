// Stand-in for the PhonePe intent SDK, which no registry here serves (see README).
package com.phonepe.intent.sdk.api.models;

public enum PhonePeEnvironment { SANDBOX, RELEASE }

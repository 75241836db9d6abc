/*
 * Builds a menu of payment-method cards, fixes which ones are visible and what they say when the
 * screen is created, and sends each tap to a payment screen. The four QR cards and the getways
 * card open UpiDirectAddmoneys through launcher, so that screen's result can close this menu when
 * it returns an "sts" extra equal to "success", ignoring case. The other cards use plain
 * startActivity, and this menu stays open whatever happens there. onCreate binds every view before
 * calling PaymentGatewayOn, PaymentGatewayOns and Payment_Text, because those three methods work
 * on the bound fields.
 */
package com.king.playvipclub;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

/**
 * Lists the ways to add money. Screens whose outcome matters are started through launcher, so a
 * reported success can close this screen.
 */
public class AddMoneyActivity extends AppCompatActivity {
    ImageView back;
    /**
     * Each card is one payment option: PaymentGatewayOn and PaymentGatewayOns decide which cards
     * are visible, and onCreate attaches their tap handlers.
     */
    CardView upi_direct,upi_direct1,qr,qr1,qr2,qr3,normalqr,number,getways,Allpayment;
    TextView qrtext,qrtext1,qrtext2,qrtext3,text_upi_direct,text_upi_direct1,payment_add_notice,normalqrtext,getwaytext,text_Allpayment;
    /**
     * Payment_Text assigns the label strings here and then copies them into the matching
     * TextViews.
     */
    String qrtexts,qrtexts1,qrtexts2,qrtexts3,text_upi_directs,text_upi_direct1s,payment_add_notices,normalqrtexts,upi_directs,upi_direct1s,getwaytexts,Allpayments,text_Allpayments,gpay_status,paytm_statu,phonepay_status,qrs,getway,normalqrs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money);
        // The action bar is hidden, and the back image wired below closes the screen in its place.
        getSupportActionBar().hide();
        qr=findViewById(R.id.qr);
        qr1=findViewById(R.id.qr1);
        qr2=findViewById(R.id.qr2);
        qr3=findViewById(R.id.qr3);
        upi_direct=findViewById(R.id.upi_direct);
        upi_direct1=findViewById(R.id.upi_direct1);
        Allpayment=findViewById(R.id.Allpayment);
        normalqr=findViewById(R.id.normalqr);
        number=findViewById(R.id.number);
        getways=findViewById(R.id.getway);
        getwaytext=findViewById(R.id.getwaytext);
        qrtext=findViewById(R.id.qrtext);
        qrtext1=findViewById(R.id.qrtext1);
        qrtext2=findViewById(R.id.qrtext2);
        qrtext3=findViewById(R.id.qrtext3);
        text_upi_direct=findViewById(R.id.text_upi_direct);
        text_upi_direct1=findViewById(R.id.text_upi_direct1);
        text_Allpayment=findViewById(R.id.text_Allpayment);
        normalqrtext=findViewById(R.id.normalqrtext);
        payment_add_notice=findViewById(R.id.payment_add_notice);
        back=findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // These calls must come after the findViewById calls above, since they change the bound
        // views. Visibility is set first, then the label text.
        PaymentGatewayOn();
        PaymentGatewayOns();
        Payment_Text();

        normalqr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AddMoneyActivity.this,AddAmountQrActivity.class));
            }
        });

        qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The QR cards and getways all open the same screen and differ only in the "gg"
                // extra: getways sends 1, qr 2, qr1 3, qr2 4 and qr3 5.
                launcher.launch(new Intent(AddMoneyActivity.this, UpiDirectAddmoneys.class).putExtra("gg","2"));
            }
        });
        qr1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launcher.launch(new Intent(AddMoneyActivity.this, UpiDirectAddmoneys.class).putExtra("gg","3"));
            }
        });
        qr2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launcher.launch(new Intent(AddMoneyActivity.this, UpiDirectAddmoneys.class).putExtra("gg","4"));
            }
        });
        qr3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launcher.launch(new Intent(AddMoneyActivity.this, UpiDirectAddmoneys.class).putExtra("gg","5"));
            }
        });
        upi_direct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started without launcher, so this screen stays open whatever the payment screen
                // reports.
                Intent i = new Intent(AddMoneyActivity.this,UpiAddMoney.class);
                i.putExtra("id","1");
                startActivity(i);
            }
        });
        upi_direct1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AddMoneyActivity.this,UpiDirectAddMoney.class));
            }
        });
        Allpayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(AddMoneyActivity.this,AllInOnePayment.class);
                i.putExtra("id","3");
                startActivity(i);
            }
        });
        number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(AddMoneyActivity.this,MobileNoPayment.class);
                i.putExtra("id","3");
                startActivity(i);
            }
        });
        getways.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the QR cards, getways also sends an "id" extra of "3" along with its "gg"
                // of "1".
                Intent i = new Intent(AddMoneyActivity.this, UpiDirectAddmoneys.class);
                Log.e("TAG", "onCreate: 1");
                i.putExtra("id","3");
                i.putExtra("gg","1");
                launcher.launch(i);
            }
        });

    }
    /**
     * Sets a fixed layout on every creation: normalqr, upi_direct1 and Allpayment are hidden, so
     * their tap handlers cannot be reached from the screen. The four QR cards, upi_direct and
     * getways are shown.
     */
    private void PaymentGatewayOn(){


        normalqr.setVisibility(View.GONE);
        qr.setVisibility(View.VISIBLE);
        qr1.setVisibility(View.VISIBLE);
        qr2.setVisibility(View.VISIBLE);
        qr3.setVisibility(View.VISIBLE);
        upi_direct.setVisibility(View.VISIBLE);
        upi_direct1.setVisibility(View.GONE);
        Allpayment.setVisibility(View.GONE);
        getways.setVisibility(View.VISIBLE);
    }
    /**
     * The number card is made visible here, and PaymentGatewayOn leaves it unchanged.
     */
    private void PaymentGatewayOns(){

        number.setVisibility(View.VISIBLE);
    }
    /**
     * The QR labels are numbered 1 to 4 and the getways label is numbered 5. The notice text is
     * read from Home_Activity.addmoney2 once, at creation, so later changes to that field only
     * appear after the screen is created again.
     */
    private void Payment_Text(){
        qrtexts="1. Payment Gateway";
        qrtexts1="2. Payment Gateway";
        qrtexts2="3. Payment Gateway";
        qrtexts3="4. Payment Gateway";
        text_upi_directs="Direct Add Money";
        text_upi_direct1s="Upi Direct Add Money";
        text_Allpayments="All Payments";
        payment_add_notices= Home_Activity.addmoney2;
        normalqrtexts="Normal QRS ";
        getwaytexts="5. Payment Gateway";

        qrtext.setText(qrtexts);
        qrtext1.setText(qrtexts1);
        qrtext2.setText(qrtexts2);
        qrtext3.setText(qrtexts3);
        text_upi_direct.setText(text_upi_directs);
        text_upi_direct.setText(text_upi_directs);
        text_upi_direct1.setText(text_upi_direct1s);
        text_Allpayment.setText(text_Allpayments);
        payment_add_notice.setText(payment_add_notices);
        normalqrtext.setText(normalqrtexts);
        getwaytext.setText(getwaytexts);

    }
    // Closes this screen once a launched payment screen reports success
    ActivityResultLauncher<Intent> launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        // The callback is registered in a field initializer, so it runs during construction,
        // before the activity starts. registerForActivityResult requires that timing, and the
        // click handlers can then launch from it at any later point.
        @Override
        public void onActivityResult(ActivityResult result) {
            // Only a returned intent whose "sts" extra equals "success", ignoring case, closes
            // this menu. For example, if the user backs out with no result intent, or the screen
            // reports "failed", the menu stays open so another method can be chosen.
            if (result.getData()!=null&&result.getData().hasExtra("sts")) {
                if (result.getData().getStringExtra("sts")
                        .equalsIgnoreCase("success")) {
                    finish();
                }
            }
        }
    });

}

/*
 * Last link: a fourth shakeLayout call, after which nothing more is scheduled.
 */
package app.reader;

class RepeatTask3 implements java.lang.Runnable{
    final RepeatTask2 owner;

    RepeatTask3(RepeatTask2 outer) {
        owner = outer;
    }

    @Override
    public void run() {
        owner.owner.owner.owner.shakeLayout();
    }
}

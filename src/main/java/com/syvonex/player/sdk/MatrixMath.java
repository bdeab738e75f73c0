package com.syvonex.player.sdk;

/**
 * Static helpers for square matrix inversion and matrix-vector products.
 */
class MatrixMath {

    //LU Decomposition
    public static void luDecompose(double[][] A,int[] indx) {
        // Decomposes A in place: U sits on and above the diagonal, the L multipliers below it.
        // Rows are never moved; indx records the pivot order, so row i of the result is
        // A[indx[i]]. n comes from indx.length, so A must be at least n by n.
        int i,imax=0,j,k,n=indx.length;
        double big,temp;
        double[] vv = new double[n];

        for (i=0;i<n;i++)
            indx[i]=i;
        //loop over rows to get implicit scaling information
        for (i=0;i<n;i++) {
            big=0.0;
            for (j=0;j<n;j++)
                if ((temp=Math.abs(A[i][j])) > big)
                    big=temp;
            // Pivots are compared relative to each row's largest entry, so a row doesn't win just
            // because its values are large. An all-zero row gives 0/0 = NaN, which never compares
            // greater.
            vv[i]=big;
        }
        //Loop over columns
        for (j=0;j<n-1;j++) {
            big=0.0;
            //Find the pivot row by the largest scaled value
            for (i=j;i<n;i++) {
                temp=Math.abs(A[indx[i]][j])/vv[indx[i]];
                if (temp > big) {
                    big=temp;
                    imax=i;
                }
            }
            //We may need to re-order the rows
            k=indx[j];
            indx[j]=indx[imax];
            indx[imax]=k;

            //Eliminate the entries below the pivot
            for (i=j+1;i<n;i++) {
                // A zero pivot is not checked for; the division gives Infinity or NaN rather than
                // throwing.
                A[indx[i]][j] /= A[indx[j]][j];
                for (k=j+1;k<n;k++)
                    A[indx[i]][k] -= A[indx[j]][k] * A[indx[i]][j];
            }
        }
    }

    /**
     * Solves A x = e_k for each identity column k. A is overwritten with its LU factors, so pass a
     * copy if the original is still needed.
     */
    public static double[][] invert(double[][] A) {

        int m = A.length;
        double[][] x = new double[m][m];
        double[][] b = new double[m][m];
        int[] indx = new int[m];

        //Set b equal to identity matrix
        for (int i=0; i<m; i++) {
            b[i][i]=1;
        }

        //Decompose the matrix just once
        luDecompose(A,indx);

        //For each of the columns
        for (int k=0; k<m-1; k++) {
            // Forward substitution with unit-diagonal L, run on all columns of b together in indx
            // order.
            for (int i=k+1; i<m; i++) {
                for (int j=0; j<m; j++) {
                    b[indx[i]][j] -= A[indx[i]][k]*b[indx[k]][j];
                }
            }
        }
        // Back substitution with U. x is stored in natural row order, which undoes the row
        // permutation.
        for (int k=0; k<m; k++) {
            x[m-1][k]=b[indx[m-1]][k]/A[indx[m-1]][m-1];
            for (int i=m-2; i>=0; i--) {
                x[i][k]=b[indx[i]][k];
                for (int j=i+1; j<m; j++) {
                    x[i][k] -= A[indx[i]][j]*x[j][k];
                }
                x[i][k] /= A[indx[i]][i];
            }
        }
        return x;
    }

    /**
     * Returns M times V; a 2x3 M and a length-3 V give a length-2 result. The column count comes
     * from M[0], so an empty M throws.
     */
    public static double[] multiplyVector(double[][] M, double[] V) {

        int rowsM = M.length;
        int colsM = M[0].length;

        if (V.length != colsM) {
            throw new RuntimeException("Illegal matrix dimensions.");
        }

        double[] v = new double[rowsM];

        for(int m = 0; m < rowsM; m++) {
            for(int c = 0; c < colsM; c++) {
                v[m] = v[m] + M[m][c]*V[c];
            }
        }

        return v;
    }
}

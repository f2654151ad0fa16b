/*
 * Finds a one-to-one matching between the rows and columns of a weight matrix that minimizes the
 * summed weight, using the Hungarian method with row and column dual prices. match hands the flat
 * matrix data to assign, which copies it into a 2-D array. initHungarian pads that array with
 * zero-cost rows or columns into a square HungarianProblem. solveHungarian fills in the problem's
 * assignment flags, reduced costs and total, and assign flattens them back using the index row +
 * column * rows. solveHungarian overwrites the problem's cost matrix, so each problem must come
 * fresh from initHungarian.
 */
package core.validation.external.util;

import java.util.Arrays;

import matrix.dense.DenseMatrix;

import misc.util.DoubleArrays;

public class HungarianAssignment {        
    
	/**
	 * Flag values stored in HungarianProblem.assignment and copied out by assign; match looks only
	 * for HUNGARIAN_ASSIGNED.
	 */
	static final int HUNGARIAN_NOT_ASSIGNED = 0;
	static final int HUNGARIAN_ASSIGNED = 1;
	/**
	 * assign always passes MINIMIZE_COST; MAXIMIZE_UTIL would make initHungarian rewrite each cost
	 * as the largest cost minus itself, so the same minimizer maximizes the original weights.
	 */
	static final int HUNGARIAN_MODE_MINIMIZE_COST = 0;
    static final int HUNGARIAN_MODE_MAXIMIZE_UTIL = 1;
    /** Rounding left by the dual updates on fractional costs that the doublecheck allows. */
    static final double TOLERANCE = 1e-9;
	
    /** Hungarian assignment algorithm given a matrix 
     * @param A Matrix (classes x clusters, as built by Contingency) representing the weight of
     * 		the assignment of a cluster to a class
     * @return Array indexed by cluster (column of A) holding the class (row of A) matched to
     * 		it by the optimal assignment, or -1 where the cluster is matched to no class
     */
    public int[] match(DenseMatrix A) {
    	int R = A.rows();
    	int C = A.columns();
    	// Both output arrays use the flat index r + c*R, the same layout that assign writes and
    	// the loop below reads.
    	int[] permutation= new int[R*C];
    	DenseMatrix  W = new DenseMatrix(R, C);
    	assign(R,C, A.getData(), permutation, W.getData());
    	int[] result = new int[C];
    	// result[c] is the row matched to column c. When C > R, a column matched to a padding row
    	// has no flag within 0..R-1, so its entry stays -1.
    	Arrays.fill(result, -1);
    	// After padding, the matching is perfect, so each column carries exactly one flag; with R
    	// > C every real column is matched to a real row, and the surplus rows, matched to padding
    	// columns, appear nowhere in result.
    	for(int r=0;r<R;++r){
    		for(int c=0;c<C;++c){
    			if(permutation[r+c*R]==HUNGARIAN_ASSIGNED)
    				result[c] = r;
    		}
    	}
    	return result;
    } 
	
	/**
	 * Square problem: cost starts as the padded cost matrix and ends as reduced costs, assignment
	 * holds the flags, weight copies the final reduced costs and distance holds the minimal total.
	 */
	@SuppressWarnings("unused")
	class HungarianProblem {		
        int numRows;
        int numCols;
        double[][] cost;
        int[][] assignment;        
        double[][] weight;        
        double distance;
    }
	
    /**
     * Copies back only the unpadded nbWorkers x nbJobs block of flags and reduced costs; the
     * returned total also covers padding cells, but they cost zero, so it is the real minimum.
     */
    private double assign(int nbWorkers, int nbJobs, double[] workers, int[] result, 
    		double[] weight) {    	
    	// minimize the total cost
    	double[][] m  = DoubleArrays.to2DArray(workers, nbWorkers, nbJobs);    	
    	HungarianProblem p = initHungarian(m, nbWorkers, nbJobs, HUNGARIAN_MODE_MINIMIZE_COST);
    	solveHungarian(p);
    	for(int i=0; i<nbWorkers;++i)
    		for(int j=0; j<nbJobs;++j){
    			result[i+j*nbWorkers] = p.assignment[i][j];
    			weight[i+j*nbWorkers] = p.weight[i][j];
    		}
    	return p.distance;
    }
	
	// Hungarian Algorithm
	private HungarianProblem initHungarian(double[][] cost_matrix, int rows, int cols, int mode){
			// Pads to a square of side max(rows, cols) with zero cells, e.g. a 2 x 3 matrix gains
			// a third row of zeros, so every real row and column can take part in a perfect
			// matching.
			HungarianProblem p = new HungarianProblem();
			double max_cost=0;
			int org_cols=cols;
			int org_rows=rows;
			
			rows = (cols < rows) ? rows : cols;
	        cols = rows;
	        
	        p.numRows=rows;
	        p.numCols=cols;
	        
	        p.cost=new double[rows][cols];
	        p.assignment=new int[rows][cols];
	        p.weight=new double[rows][cols];
	        
	        for (int i = 0; i < p.numRows; i++){
	        	for (int j = 0; j < p.numCols; j++){
	        		p.cost[i][j]=(i<org_rows && j<org_cols) ? cost_matrix[i][j] : 0;
	        		p.assignment[i][j]=HUNGARIAN_NOT_ASSIGNED;        			 
	        		if (max_cost < p.cost[i][j]) max_cost = p.cost[i][j];	  
	        	}
	        }
	        
            // Flipping each cost against the maximum turns the largest weight into the smallest
            // cost; any other unrecognized mode leaves the costs as given, so the solve still
            // minimizes.
            if(mode == HUNGARIAN_MODE_MAXIMIZE_UTIL){	            
                for (int i = 0; i < p.numRows; i++)
                    for (int j = 0; j < p.numCols; j++)
                        p.cost[i][j]=max_cost-p.cost[i][j];	            
            }
            else if(mode == HUNGARIAN_MODE_MINIMIZE_COST){	             
            }
            else
                System.err.println("Unknown mode. Mode was set to HUNGARIAN_MODE_MINIMIZE_COST !");
         
	    return p;
	}
		
	/**
	 * Keeps dual prices row_dec and col_inc so that every reduced cost c[k][l] - row_dec[k] +
	 * col_inc[l] stays nonnegative, and grows the matching one row at a time along paths of zero
	 * reduced cost. col_mate and row_mate hold the matching (-1 when free), unchosen_row lists the
	 * rows labeled in the current search with t as its length, parent_row records the row that
	 * reached each column, and slack/slack_row hold the smallest reduced cost into each unreached
	 * column and the row giving it.
	 */
	void solveHungarian(HungarianProblem p) {         
        int i, j, m, n, k, l, t, q, unmatched;
        double s, cost;
        int[] col_mate=new int[p.numRows];
        int[] row_mate=new int[p.numCols];
        int[] parent_row=new int[p.numCols];
        int[] unchosen_row=new int[p.numRows];        
        double[] row_dec=new double[p.numRows];
        double[] col_inc=new double[p.numCols];
        double[] slack=new double[p.numCols];
        int[] slack_row=new int[p.numRows];
	        
        // c aliases p.cost, so every reduction below changes the problem's cost matrix in place.
        double[][] c = p.cost;
        cost = 0;   
        m = p.numRows;
        n = p.numCols;

        for (i = 0; i < p.numRows; i++)
        {
            col_mate[i] = 0;
            unchosen_row[i]=0;
            row_dec[i] = 0;
            slack_row[i] = 0;
        }

        for (j = 0; j < p.numCols; j++){
        	row_mate[j] = 0;
        	parent_row[j] = 0;
        	col_inc[j] = 0;
        	slack[j] = 0;
        }
        for (i = 0; i < p.numRows; i++)        	
            for (j = 0; j < p.numCols; j++)        	
                p.assignment[i][j] = HUNGARIAN_NOT_ASSIGNED;        

        /* Begin subtract column minima in order to start with lots of zeroes */
        for (l = 0; l < n; l++)
        {
            // Subtracting each column's minimum keeps the optimal matching and leaves a zero in
            // every column; the minima are summed into cost, e.g. column (4, 1, 3) becomes (3, 0,
            // 2) and adds 1.
            s = c[0][l];
            for (k = 1; k < m; k++)
                if (c[k][l] < s) s = c[k][l];
            cost += s;
            if (s != 0)
                for (k = 0; k < m; k++) c[k][l] -= s;
        }
        /* End subtract column minima in order to start with lots of zeroes */

        /* Begin initial state */
        t = 0;
        for (l = 0; l < n; l++)
        {
            row_mate[l] = -1;
            parent_row[l] = -1;
            col_inc[l] = 0;
            slack[l] = Double.MAX_VALUE/*INF*/;
        }
        // Each row's minimum becomes its price, and the row is greedily matched to the first
        // still-free column holding that minimum; rows that find none are queued in unchosen_row
        // as roots of the search.
        for (k = 0; k < m; k++)
        {
            s = c[k][0];
            for (l = 1; l < n; l++)
                if (c[k][l] < s) s = c[k][l];
            row_dec[k] = s;
                
            boolean gotoRowDone = false;
            for (l = 0; l < n; l++)
                if (s == c[k][l] && row_mate[l] < 0)
                {
                    col_mate[k] = l;
                    row_mate[l] = k;
                    gotoRowDone = true;// goto row_done;
                    break;
                }
            if(gotoRowDone)
                continue;
            col_mate[k] = -1;
            unchosen_row[t++] = k;
        }
        /* End initial state */
        boolean gotoDone = false;
        /* Begin Hungarian algorithm */
        if (t == 0)
        {
            // The greedy pass matched every row, so the search is skipped.
            unmatched = 0;
            // goto done;
            gotoDone = true;
        }
        else
            unmatched = t;

        while(!gotoDone) {
        	while(true) {// goto augmenting_path;            
        		// q is the position in unchosen_row of the next labeled row to explore.
        		q = 0;
	            while(true) {// goto leftovers;//REPEAT
	            	
		            boolean gotoBreaktrhu = false;
		            //(Check whether there are unchosen rows before updating row_dec)
		            while(q<t){//REPEAT
		        	    // Relax every column not yet reached from row k: a zero reduced cost into
		        	    // a free column ends the search with an augmenting path ending at (k, l);
		        	    // into a matched column it reaches that column and queues its mate; a
		        	    // smaller positive value only lowers that column's slack.
		        	    k = unchosen_row[q];		        	    
		        	    s = row_dec[k];
		                for (l = 0; l < n; l++){
		                    if (slack[l]!=0)
		                    {
		                        double r = c[k][l] - s + col_inc[l];
		                        if (r < slack[l])
		                        {
		                            if (r == 0)
		                            {
		                                if (row_mate[l] < 0)
		                                {
		                                    gotoBreaktrhu = true;// goto breaktrhu;                  
		                                    break;
		                                }
		                                else
		                                {
		                                    slack[l] = 0;
		                                    parent_row[l] = k;
		                                    unchosen_row[t++] = row_mate[l];
		                                }
		                            }
		                            else
		                            {
		                                slack[l] = r;
		                                slack_row[l] = k;
		                            }
		                        }
		                    }
		                    if(gotoBreaktrhu)
		                        break;
		                }
		                q++;
		                if(gotoBreaktrhu)
		                    break;
		            }//UNTIL
		            
		            if(gotoBreaktrhu)
		                break;
		            
			          /* Begin update column prices */
		            s = Double.MAX_VALUE/*INF*/;
		            // No tight edge led to a free column, so s becomes the smallest positive
		            // slack; raising every labeled row's price and every reached column's col_inc
		            // by s keeps reached edges tight and makes at least one new column tight, e.g.
		            // slacks (2, 0, 5) give s = 2 and become (0, 0, 3).
		            for (l = 0; l < n; l++){
		                if (slack[l]!=0 && slack[l] < s) s = slack[l];
		            }
		            // After this loop q equals the old t, so the resumed scan explores only the
		            // rows queued during the column update below.
		            for (q = 0; q < t; q++)
		                row_dec[unchosen_row[q]] += s;
		            for (l = 0; l < n; l++)
		            {
		                if (slack[l]!=0)
		                {
		                    slack[l] -= s;
		                    if (slack[l] == 0)
		                    {
			                    /* Begin look at a newly adjacent column in the equality subgraph */
		                        k = slack_row[l];
		                        if (row_mate[l] < 0)
		                        {
		                            // Breaking out early would skip the col_inc update for reached
		                            // columns after l, so it is applied here; columns after l
		                            // cannot have dropped to zero in this pass yet, so slack[j] ==
		                            // 0 selects only already reached ones.
		                            for (j = l + 1; j < n; j++)
		                                if (slack[j] == 0) col_inc[j] += s;		                            
		                            gotoBreaktrhu = true;// goto breaktrhu;                  
		                            break;
		                        }
		                        else
		                        {
		                            parent_row[l] = k;
		                            unchosen_row[t++] = row_mate[l];
		                        }// end look at a newly adjacent column in the equality subgraph
		                    }
		                }
		                else{
		                        col_inc[l] += s;
		                }
		                if(gotoBreaktrhu)
		                    break;
		            }
		            if(gotoBreaktrhu)
		                break;
		            /* End update column prices */
	            }
	            // breaktrhu:
		
		        /* Begin augmentation of rows and columns */
	            while(true) {
	                // Walk back from the free column l: row k takes l, and its previous column j,
	                // if any, passes to the row that reached j, flipping each edge of the
	                // alternating path until a root row with col_mate -1 is reached.
	                j = col_mate[k];
	                col_mate[k] = l;
	                row_mate[l] = k;
	                if (j < 0)
	                    break;
	                k = parent_row[j];
	                l = j;
	            }
        
	            // Each augmentation matches one more row; otherwise labels are cleared and every
	            // still-free row is queued again, while row_dec and col_inc carry over to the next
	            // search.
	            if (--unmatched == 0) {
	            	gotoDone = true;
	            	break;
	            }
	        
	            /* Begin initialize for next iteration */
	            t = 0;
	            for (l = 0; l < n; l++)
	            {
	                parent_row[l] = -1;
	                slack[l] = Double.MAX_VALUE/*INF*/;
	            }    
	            for (k = 0; k < m; k++)
	            {
	                if (col_mate[k] < 0)
	                {
	                    unchosen_row[t++] = k;
	                }
	            }
	            // Returns to the outer loop, which restarts the search with q = 0.
	            break;//goto augmenting_path
        	}// end Hungarian algorithm
        }
        
            /* Begin doublecheck the solution */
            for (k = 0; k < m; k++) {
                for (l = 0; l < n; l++) {
                    // Check #1: no reduced cost may fall below -TOLERANCE; a failure throws
                    // IllegalArgumentException.
                    if (c[k][l] < row_dec[k] - col_inc[l] - TOLERANCE)
                        throw new IllegalArgumentException(
                                "Failed doublecheck #1");
                }
            }
            for (k = 0; k < m; k++) {
                l = col_mate[k];
                // Check #2: every row is matched, along a reduced cost of zero within TOLERANCE.
                if (l < 0 || Math.abs(c[k][l] - (row_dec[k] - col_inc[l])) > TOLERANCE)
                    throw new IllegalArgumentException(
                            "Failed doublecheck #2");
            }
            k = 0;
            for (l = 0; l < n; l++)
                if (col_inc[l] != 0) k++;
            // Check #3: no more than m columns may carry a nonzero price.
            if (k > m) 
                throw new IllegalArgumentException(
                        "Failed doublecheck #3");

            for (i=0;i<m;i++)
                p.assignment[i][col_mate[i]]=HUNGARIAN_ASSIGNED;       
            
            for (k = 0; k < m; k++)
            {
                for (l = 0; l < n; l++)
                {
                    // Stores the final reduced costs, zero on matched cells, in both cost and
                    // weight.
                    p.cost[k][l]=p.cost[k][l]-row_dec[k]+col_inc[l];
                	p.weight[k][l]=p.cost[k][l];
                }
            }
            // The column minima plus the sum of row_dec minus the sum of col_inc equal the
            // original cost of the matching, since each matched cell has zero reduced cost and
            // each row and column is matched once.
            for (i=0;i<m;i++)
                cost+=row_dec[i];      
            for(i=0;i<n;i++)        	    
                cost-=col_inc[i];
    
            p.distance=cost;
	}
}

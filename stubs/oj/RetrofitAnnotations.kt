// Stand-in for the short names the code gives Retrofit's request annotations (package oj); each is Retrofit's own annotation.
package oj

typealias f = retrofit2.http.GET
typealias b_2 = retrofit2.http.DELETE
typealias o_2 = retrofit2.http.POST
typealias k_2 = retrofit2.http.Headers
typealias t_2 = retrofit2.http.Query
typealias a_2 = retrofit2.http.Body
